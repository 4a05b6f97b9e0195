/*
 * Implements g for one CtccAuthProcess, kept in the final auth field; both a overloads, with or
 * without a Throwable, are native methods bound to the library loaded first.
 */
package com.mobile.auth.gatewayauth.ctcc;

import cn.com.chinatelecom.gateway.lib.g;

public class CtccGatewayCallback implements g {
    static {
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    public final CtccAuthProcess auth;

    public CtccGatewayCallback(CtccAuthProcess ctccAuthProcess) {
        auth = ctccAuthProcess;
    }

    @Override
    public native void a(String code, String message);

    @Override
    public native void a(String code, String message, Throwable throwable);
}
