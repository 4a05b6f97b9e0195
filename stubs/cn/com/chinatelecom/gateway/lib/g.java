// Stand-in for the China Telecom gateway SDK's callback (cn.com.chinatelecom.gateway.lib.g, obfuscated name).
package cn.com.chinatelecom.gateway.lib;

public interface g {
    void a(String code, String message);

    void a(String code, String message, Throwable throwable);
}
