/*
 * Opens MainActivity with the "relogin" extra, which is set to an empty string when the incoming
 * intent lacks it, then finishes at once without a layout.
 */
package com.qk.right.main;

import android.content.Intent;
import android.os.Bundle;

import com.qk.right.base.MyActivity;

/**
 * 带上 relogin 参数打开主页的透明启动页.
 */
public class LauncherTransparent extends MyActivity {
    public String reloginInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloginInfo =getIntent().getStringExtra("relogin");
        startActivity(new Intent(this, MainActivity.class).putExtra("relogin",reloginInfo != null?reloginInfo:""));
        finish();
    }
}
