// Stand-in for the QQ open SDK's assist activity (com.tencent.connect.common.AssistActivity), through
// which the SDK's requests go to QQ and come back as an activity result. Here it is QQ's screen
// itself, with its user approving: a login gets the user's open id and a new token (Tencent.approveLogin),
// a share of a page with a link and a title gets ret 0, another share ret -1.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bundle share = request.getBundleExtra(Tencent.EXTRA_PARAMS);
        try {
            JSONObject answer;
            if (!request.hasExtra(Tencent.EXTRA_PARAMS)) {
                answer = Tencent.approveLogin(request.getStringExtra(Tencent.EXTRA_APP_ID));
            } else if (share != null && !TextUtils.isEmpty(share.getString("targetUrl")) && !TextUtils.isEmpty(share.getString("title"))) {
                answer = new JSONObject().put("ret", 0);
            } else {
                answer = new JSONObject().put("ret", -1).put("msg", "分享内容不完整");
            }
            setResult(RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, answer.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
