/*
 * Shows a paged intro. onInitViews builds one page per entry of pageImages, each with the matching
 * background from pageBackgrounds, plus one indicator dot per page, and hands the pages to
 * MyPagerAdapter. Page selection calls updateDots, which highlights the current dot and hides the
 * dot row on the last page. Only the last page keeps its join button. The button opens
 * MainActivity when logged in, or otherwise clears the session id and opens LoginActivity, then
 * finishes the guide.
 */
package com.qk.right.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyPagerAdapter;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AppActions;
import unnamed.DensityUtils2;
import unnamed.HttpManager;
import unnamed.ImageUtils;

public class VersionIntroActivity extends MyActivity {
    /**
     * Indexed together with pageBackgrounds in onInitViews, so both arrays must have the same
     * length or the loop reads past pageBackgrounds.
     */
    public final int[] pageImages = new int[]{
            R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
            R.drawable.guide_4
    };
    public final int[] pageBackgrounds = new int[]{
            R.drawable.first_open_app_day1, R.drawable.first_open_app_day2, R.drawable.first_open_app_day3,
            R.drawable.first_open_app_day4
    };
    /**
     * Filled in page order so a ViewPager position indexes the matching dot.
     */
    public List<View> dotViews;
    public LinearLayout dotContainer;

    @Override
    public void playExitAnimation() {
        overridePendingTransition(R.anim.fade_out, R.anim.scale_out);
    }

    @Override
    public void onFocusChanged(boolean isFront) {

    }

    @Override
    public void onInitViews() {
        dotContainer = findViewById(R.id.guide_dot);
        dotViews = new ArrayList<>();
        List<View> imageViews = new ArrayList<>();
        for (int i = 0; i < pageImages.length; i++) {
            View v = View.inflate(self, R.layout.widget_guide_page, null);
            v.findViewById(R.id.widget_guide_parent).setBackgroundResource(pageBackgrounds[i]);
            ImageView iv = v.findViewById(R.id.guide_bg);
            ImageUtils.setImageResOrBitmap(iv, pageImages[i]);
            // Only the final page wires the join button; the button is hidden on every earlier
            // page.
            if (i == pageImages.length - 1) {
                v.findViewById(R.id.guide_join_app).setOnClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (AppActions.isLoggedIn()) {
                                    startActivity(new Intent(self, MainActivity.class));
                                } else {
                                    HttpManager.setSessionId("");
                                    startActivity(new Intent(self,
                                            LoginActivity.class));
                                }
                                finish();
                            }
                        });
            } else {
                v.findViewById(R.id.guide_join_app).setVisibility(View.GONE);
            }
            View dot = new View(self);
            // Dots are 8dp squares, and every dot but the last gets an 8dp right margin, so gaps
            // fall only between dots.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils2.dp2px(8f),
                    DensityUtils2.dp2px(8f));
            if (i < pageImages.length - 1) {
                lp.rightMargin = DensityUtils2.dp2px(8f);
            }
            dotViews.add(dot);
            dotContainer.addView(dot, lp);
            imageViews.add(v);
        }
        ViewPager vp = findViewById(R.id.guide_page);
        vp.setAdapter(new MyPagerAdapter(imageViews));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Called once by hand because onPageSelected does not fire for the initial page.
        updateDots(0);
    }

    public final void updateDots(int selectedPos) {
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setBackgroundResource(
                    i == selectedPos ? R.drawable.page_dot_active : R.drawable.page_dot);
        }
        // The dot row is hidden on the last page and shows again if the user swipes back.
        if (selectedPos == pageImages.length - 1) {
            dotContainer.setVisibility(View.GONE);
        } else {
            dotContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        ActivityHelper.configureWindow(this);
        ActivityHelper.configureActivity(this);
        initLayout(R.layout.activity_version_intro);
    }
}
