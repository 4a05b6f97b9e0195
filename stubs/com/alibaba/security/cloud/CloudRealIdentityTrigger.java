// Stand-in for the Alibaba real-person auth SDK's entry (com.alibaba.security.cloud.CloudRealIdentityTrigger,
// vendor AAR only). The face check can't run on this device, so the verification is not done: the
// callback gets AUDIT_NOT, on the main thread, as the SDK answers when the user leaves without verifying.
package com.alibaba.security.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.security.realidentity.ALRealIdentityCallback;
import com.alibaba.security.realidentity.ALRealIdentityResult;

public class CloudRealIdentityTrigger {

    public static void startVerifyByNative(Context context, final String token, final ALRealIdentityCallback callback) {
        Log.i("RPSDK", "startVerifyByNative: real-person verification is not available on this device");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAuditResult(ALRealIdentityResult.AUDIT_NOT, token);
            }
        });
    }
}
