// Stand-in for the China Unicom Xiaowo login SDK's result callback (obfuscated com.unicom.xiaowo.login.a;
// named a_2 here because the package com.unicom.xiaowo.login.a exists too).
package com.unicom.xiaowo.login;

public interface a_2 {
    void a(String response);
}
