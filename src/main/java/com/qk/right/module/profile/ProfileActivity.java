/*
 * Shows one user's profile by inflating the profile layout and adding a MeFragment for that user
 * id into its container. checkIntent takes the id from the "uid" extra, and onInitViews passes it
 * to the fragment.
 */
package com.qk.right.module.profile;

import android.content.Intent;
import android.os.Bundle;

import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.me.MeFragment;

import java.util.ArrayList;

import unnamed.ActivityHelper;
import unnamed.ProfileManager;

public class ProfileActivity extends MyActivity {
    public long uid;

    public ProfileActivity() {
        // first is opus page
        String[] tabTitles = new String[]{"作品", "点赞"};
        new ArrayList<>();
        ProfileManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        int layoutId = R.layout.ug_profile_activity;
        initLayout(layoutId);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        MeFragment fragment = MeFragment.newInstance(uid, true);
        getSupportFragmentManager().beginTransaction().add(R.id.id_fragment_container, fragment).commit();
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // The intent is always accepted; a missing extra falls back to the signed-in account's own
        // uid.
        uid = intent.getLongExtra("uid", MyInfo.getUid());
        return true;
    }
}
