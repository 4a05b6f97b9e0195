/*
 * Connects the CTCC vendor to the shared VendorAuthProcess flow. The constructor stores the
 * caller's context, token listener, app credentials and timeout, sets vendor key "ct_sjl" and name
 * "CTCC", and then calls native a(). Every other operation is a native method bound to the library
 * loaded in the static block.
 */
package com.mobile.auth.gatewayauth.ctcc;

import android.content.Context;

import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.g;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.VendorAuthProcess;

public class CtccAuthProcess extends VendorAuthProcess {
    static {
        // The static block loads this library when the class initializes, before any instance
        // exists, so the native methods below can bind to it.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    public CtccAuthProcess(Context context, TokenResultListener tokenResultListener, String appId, String appKey, int timeout) {
        this.context = context;
        this.tokenListener = tokenResultListener;
        this.appId = appId;
        this.appKey = appKey;
        this.timeout = timeout;
        vendorKey = "ct_sjl";
        vendorName = "CTCC";
        // a() is called as the last step, after every field above has been assigned.
        a();
    }

    public static native CtccAuthProcess a(Context context, TokenResultListener listener, String appId, String appKey, int timeout);

    @Override
    public native void a();

    public native boolean h();

    @Override
    public native void a(Context ctx, String inputStr);

    @Override
    public native void b(String message);

    @Override
    public native void a(String inputStr, int timeout, PreLoginResultListener listener);

    @Override
    public native void a(String inputStr);

    public g ctccGateway;

    public static CtccAuthProcess instance = null;

    public PreCodeListener preCodeListener;
}
