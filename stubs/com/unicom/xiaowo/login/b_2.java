// Stand-in for the China Unicom Xiaowo login SDK's login callback (obfuscated com.unicom.xiaowo.login.b;
// named b_2 here, like a_2).
package com.unicom.xiaowo.login;

public interface b_2 {
    void a(String response);
}
