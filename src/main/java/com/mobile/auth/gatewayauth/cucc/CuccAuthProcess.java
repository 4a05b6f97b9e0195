/*
 * Connects the CUCC vendor to VendorAuthProcess. The constructor stores the context, listener,
 * account id and key, and timeout, fetches the UniAuthHelper for the context, sets "cu_xw" and
 * "CUCC", and then runs native a(). The other operations are native methods bound to the library
 * loaded in the static block.
 */
package com.mobile.auth.gatewayauth.cucc;

import android.content.Context;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.VendorAuthProcess;
import com.unicom.xiaowo.login.UniAuthHelper;
import com.unicom.xiaowo.login.b_2;

/**
 * uniAuthHelper is assigned before a() runs, so it is already set when that native call starts.
 */
public class CuccAuthProcess extends VendorAuthProcess { static { System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus"); } public CuccAuthProcess(Context ctx, TokenResultListener listener, String accountId, String accountKey, int timeout) { context = ctx; tokenListener = listener; appId = accountId; appKey = accountKey; uniAuthHelper = UniAuthHelper.getInstance(context); this.timeout = timeout; vendorKey = "cu_xw"; vendorName = "CUCC"; a(); } public static CuccAuthProcess instance = null; public static native CuccAuthProcess a(Context ctx, TokenResultListener listener, String accountId, String accountKey, int timeout); @Override
    public native void a(); @Override
    public native void a(Context ctx, String inputStr); @Override
    public native void a(String inputStr); public native boolean h(); @Override
    public native void a(String inputStr, int timeout, PreLoginResultListener listener); @Override
    public native void b(String message); public UniAuthHelper uniAuthHelper; public com.unicom.xiaowo.login.a_2 unicomLoginHelper; public b_2 unicomLoginCallback; }
