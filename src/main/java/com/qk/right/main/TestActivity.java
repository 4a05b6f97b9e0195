/*
 * Shows the test_activity layout without a title bar. The init hooks and all three View-taking
 * click methods have empty bodies, so nothing happens beyond the layout display.
 */
package com.qk.right.main;

import android.os.Bundle;
import android.view.View;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

public class TestActivity extends MyActivity {
    @Override
    public void onInitViews() {

    }

    @Override
    public void onInitData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        initLayout(R.layout.test_activity);
    }

    public void onClickTest1(View v) {

    }

    public void onClickTest2(View v){

    }

    public void onClickTestClean(View v) {

    }
}
