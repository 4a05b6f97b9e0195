/*
 * Turns the unicom gateway's JSON reply into fields of a CuccAuthProcess and ends the attempt. The
 * reply is parsed into a CUCCTokenRB. On result code 0, the auth type picks which of token, phone
 * and accessCode get filled. Those shared fields then choose the ending: a token stores an
 * encrypted VaildRequest, a phone with an access code either caches pre-login data or calls
 * runFinish, and any other outcome goes to reportError.
 */
package com.mobile.auth.gatewayauth.cucc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.monitor.MonitorUploader;
import com.mobile.auth.gatewayauth.model.CUCCTokenRB;
import com.mobile.auth.gatewayauth.model.VaildRequest;
import com.mobile.auth.gatewayauth.utils.TimeUtils;
import com.mobile.auth.gatewayauth.utils.ValidDataUtils;
import com.mobile.auth.gatewayauth.utils.CryptUtils;
import com.mobile.auth.gatewayauth.utils.ExceptionUtils;
import com.mobile.auth.gatewayauth.utils.OperatorUtils;
import com.mobile.auth.gatewayauth.utils.DeviceUtils;
import com.mobile.auth.gatewayauth.utils.LogUtils;
import com.unicom.xiaowo.login.a_2;

import java.util.HashMap;

/**
 * With no token listener the reply is only logged. An empty response, or one fastjson cannot
 * parse, leaves result null, which ends in the json-failure report. A parsed reply with a non-zero
 * code or no resultData reports its code and message.
 */
public class AccessCodeCallback implements a_2 { public final CuccAuthProcess auth;  public AccessCodeCallback(CuccAuthProcess auth) {  this.auth = auth; }  @Override public void a(String response) { if (auth.tokenListener == null) { LogUtils.info("cucc：mTokenListener is null return!" + response); return; } LogUtils.info("cucc：" + "getAccessCode:" + response); CUCCTokenRB result; try { if (!TextUtils.isEmpty(response)) { result = JSON.parseObject(response,CUCCTokenRB.class); } else { result = null; } } catch (Exception e) { LogUtils.error(ExceptionUtils.getStackTraceString(e)); result = null; } if (result != null) { if (result != null && result.getResultCode() == 0 && result.getResultData() != null) {
                    // the auth type decides which fields of the result are kept
                    switch (auth.authType) { case 1:
                            auth.token = result.getResultData().getAccessCode();
                            break; case 2:
                            auth.phone = result.getResultData().getMobile();
                            auth.accessCode = result.getResultData().getAccessCode();
                            break; case 3:
                            auth.loginParams = null;
                            // Type 3 also clears loginParams and reads access_token instead of
                            // accessCode.
                            auth.token = result.getResultData().getAccess_token();
                            break; case 4:
                            auth.phone = result.getResultData().getMobile();
                            auth.accessCode = result.getResultData().getAccessCode();
                            // An unknown auth type is reported, but the checks below still run on
                            // whatever token, phone and accessCode the process already holds.
                            // wholeMS is now minus the parsed start time: a start at 10,000 ms and
                            // a reply at 12,500 ms give "2500". The token branch encrypts a
                            // VaildRequest built from token and csrf, passes its UTF-8 bytes to
                            // a.b.a, and hands that result to saveValidResult; an exception is
                            // only logged.
                            break; default: auth.reportError(response, "", "获得的手机授权码失败：" + response); break; } if (!TextUtils.isEmpty(auth.token)) { auth.resultInfo.setEndTime(TimeUtils.getCurrentTime()); auth.resultInfo.setWholeMS(String.valueOf( System.currentTimeMillis() - TimeUtils.toMillis(auth.resultInfo.getStartTime())) ); auth.resultInfo.setSuccess(true); com.mobile.auth.gatewayauth.monitor.MonitorManager.getInstance(auth.context).report(auth.resultInfo, auth.token, auth.vendorKey); VaildRequest request = new VaildRequest(); request.setAccessCode(auth.token); request.setCsrf(auth.csrf); request.setDeviceType( DeviceUtils.getDeviceType() ); request.setOsType("android"); request.setVendorKey(auth.vendorKey); try { auth.saveValidResult(com.unicom.xiaowo.login.a.b.a(CryptUtils.encrypt(auth.context, CryptUtils.getKey(), request).getBytes("UTF-8"))); } catch (Exception e) { LogUtils.error(ExceptionUtils.getStackTraceString(e)); }
                            // Type 4 caches the phone, access code, operator and valid data with
                            // an expiry of now plus 600000 ms, so a reply at 1,000,000 expires at
                            // 1,600,000. It then reports "CUCC" to preLoginListener; any other
                            // type calls runFinish.
                            return; } else if (!TextUtils.isEmpty(auth.phone) && !TextUtils.isEmpty(auth.accessCode)) { auth.resultInfo.setEndTime(TimeUtils.getCurrentTime()); auth.resultInfo.setWholeMS(String.valueOf( System.currentTimeMillis() - TimeUtils.toMillis(auth.resultInfo.getStartTime())) ); auth.resultInfo.setSuccess(true); com.mobile.auth.gatewayauth.monitor.MonitorManager.getInstance(auth.context).report(auth.resultInfo, auth.token, auth.vendorKey); if (auth.authType == 4) { if (auth.loginParams == null) { auth.loginParams = new HashMap<String, Object>(4); } auth.loginParams.put("preLoginAccesscode", auth.accessCode); auth.loginParams.put("preLoginPhone", auth.phone); auth.loginParams.put("preLoginVendor", OperatorUtils.getOperator(auth.context)); auth.loginParams.put("preLoginExpiredTime", System.currentTimeMillis() + 600000); auth.loginParams.put("preLoginValidData", ValidDataUtils.getValidData()); MonitorUploader.upload(auth.context); auth.preLoginListener.onTokenSuccess("CUCC"); } else { auth.runFinish(); } return; } else { auth.reportError(response, result.getResultCode() + "", "获得的手机授权码失败：" + result.getResultMsg()); return; } } auth.reportError(response, result.getResultCode() + "", "获得的手机授权码失败：" + result.getResultMsg()); return; } auth.reportError(response, "", "获得的手机授权码失败，json解析失败：" + response); } }
