// Stand-in for the China Telecom gateway SDK's pre-code listener (cn.com.chinatelecom.gateway.lib.PreCodeListener).
package cn.com.chinatelecom.gateway.lib;

public interface PreCodeListener {
    void onResult(String result);
}
