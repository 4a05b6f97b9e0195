package com.qk.right.module.recode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyFragmentPagerAdapter;
import com.qk.lib.common.base.BaseFragment;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.login.VistitorLoginActivity;
import com.qk.right.view.MyHorizontalMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppActions;
import unnamed.Callback;
import unnamed.DatabaseManager;
import unnamed.EventTracker;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import unnamed.MessageManager;
import unnamed.MessageSettings;
import unnamed.OnResultListener;
import unnamed.RecordListCache;
import unnamed.EventPoster;

/**
 * Message center with four tabs. Tab index, fragment index, dot index and the type in onResult all
 * share one order: 0 private messages, 1 comments, 2 likes, 3 reminders. Tab 0 shows record type 0
 * and tab 3 shows record type 1.
 */
public class RecordActivity extends MyActivity implements OnResultListener, Callback {

    public List<BaseFragment> fragments;

    /**
     * Order must match the fragments list built in onInitViews.
     */
    public static final String[] tabTitles = new String[]{"私信", "评论", "点赞", "提醒"};
    /**
     * Set from the intent extra "type" in checkIntent, which gives -1 when the extra is absent.
     */
    public int defaultType = 0;

    public ViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;
    public MyHorizontalMenuView menuView;

    public RecordListCache msgManager = RecordListCache.getInstance();

    @Override
    public void onRelease() {
        MessageManager.getInstance().chatListener = null;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        MessageManager.getInstance().chatListener = this;

        // Mark-all-read clears tab 0 unread counts, resets the comment and like flags, refreshes
        // tabs 0 and 3, and hides all four dots.
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_my_news_read");
                msgManager.clearUnreadNum(-1L, 0);
                fragments.get(0).onTitleBound(null);
                menuView.setDotVisible(0, false);

                MessageSettings.setCommentNew(false);
                menuView.setDotVisible(1, false);
                MessageSettings.setPraiseNew(false);
                menuView.setDotVisible(2, false);

                fragments.get(3).onTitleBound(null);
                menuView.setDotVisible(3, false);
                EventPoster.getInstance().post(new MessageEvent2(1016));
            }
        });

        // Unselected and selected tab text colours, as ARGB.
        int color1 = 0xff999999;
        int color2 = 0xff222222;
        viewPager = findViewById(R.id.rootPager);
        fragments = new ArrayList<>();
        fragments.add(new MsgUserFragment());
        fragments.add(new MsgCommentFragment());
        fragments.add(new MsgPraiseFragment());
        fragments.add(new MsgSystemFragment());
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        menuView = findViewById(R.id.tablayout);
        menuView.initMenu(Arrays.asList(tabTitles), color1, color2, 14,
                16, -15021825, -16017409,
                4, 16);

        menuView.setViewPager(viewPager);// 设置关联的ViewPager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Opening the comment or like tab counts as seeing it, so its new flag and dot are
                // cleared. Tabs 0 and 3 keep their dots, which follow record counts.
                if (position == 1) {
                    MessageSettings.setCommentNew(false);
                    menuView.setDotVisible(1, false);
                } else if (position == 2) {
                    MessageSettings.setPraiseNew(false);
                    menuView.setDotVisible(2, false);
                }
            }
        });

        // The initial tab is applied after 250 ms without animation. Values outside 0..3,
        // including the -1 default, keep tab 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (defaultType >= 0 && defaultType <= 3) {
                    viewPager.setCurrentItem(defaultType, false);
                }
            }
        }, 250);
    }

    @Override
    public void onInitData() {
        MessageManager.getInstance().chatListener = this;
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppActions.isLoggedIn()) {
            startActivity(new Intent(this, VistitorLoginActivity.class));
            finish();
        }
        initLayout(R.layout.act_record);
    }

    @Override
    public void onPause() {
        // Only the page on screen is told it is hidden. fragments and viewPager stay null until
        // onInitViews has run.
        if (fragments != null && viewPager != null) {
            BaseFragment f = fragments.get(viewPager.getCurrentItem());
            f.setPageVisible(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragments != null && viewPager != null) {
            BaseFragment f = fragments.get(viewPager.getCurrentItem());
            f.setPageVisible(true);
        }

        // Dots are recomputed on every resume. Tabs 0 and 3 use stored record counts, and tabs 1
        // and 2 use the saved flags.
        menuView.setDotVisible(0, DatabaseManager.countRecords(0) > 0);
        menuView.setDotVisible(1, MessageSettings.isCommentNew());
        menuView.setDotVisible(2, MessageSettings.isPraiseNew());
        menuView.setDotVisible(3, DatabaseManager.countRecords(1) > 0);
    }

    @Override
    public void onComplete() {
        if (fragments != null) {
            // Forwards to the page currently shown.
            BaseFragment f = fragments.get(viewPager.getCurrentItem());
            f.onComplete();
        }
        String data = "{\"msg_id\":\"" + System.currentTimeMillis() + "\",\"tms\":\"" + System.currentTimeMillis() + "\",\"src_uid\":11002," +
                "\"des_uid\":100095,\"head\":\"https://cdn.media.example/wdata/upload/2019/09/27/14/7746628292721715517.png\",\"name\":\"长颈鹿\",\"content\":\"" +
                "#长颈鹿#和#我#的故事和#浪漫的感情#\",\"content_link_list\":[{\"type\":\"1\",\"uid\":10096,\"color\":\"ffd600\"},{\"type\":\"2\"," +
                "\"url\":\"http://www.baidu.com\"},{\"type\":\"0\"}],\"tail\":\"小尾巴\",\"jump\":{\"type\":\"1\",\"uid\":10096},\"image_url\":\"https://cdn.media.example/wdata/upload/2019/09/27/14/7735999906092837469.png\"}";
        try {
            MessageManager.getInstance().handleSystemNotice(new JSONObject(data), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(final int type, final Object d) {
        LogUtil2.info("devtester", "RecordActivity onReceiveMsg " + type + " " + d);
        // Work is posted through handler, so menu and fragment updates run on its thread rather
        // than the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        menuView.setDotVisible(type, DatabaseManager.countRecords(0) > 0);
                        fragments.get(type).onTitleBound(null);
                        break;
                    case 1:// 评论
                    case 2:// 点赞
                        // A "hide" payload always hides the dot. Otherwise the dot is recomputed
                        // only when this tab is not the one on screen, so the open tab never
                        // lights up.
                        if (null != d && String.valueOf(d).equals("hide")) {
                            menuView.setDotVisible(type, false);
                        } else if (viewPager.getCurrentItem() != type) {
                            if (type == 1) {
                                menuView.setDotVisible(type, MessageSettings.isCommentNew());
                            } else {
                                menuView.setDotVisible(type, MessageSettings.isPraiseNew());
                            }
                        }
                        break;
                    case 3:
                        menuView.setDotVisible(type, DatabaseManager.countRecords(1) > 0);
                        fragments.get(type).onTitleBound(null);
                        break;
                }
            }
        });
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Always accepts the intent. Range checking of the tab happens when it is applied.
        defaultType = intent.getIntExtra("type", -1);
        LogUtil2.info("devtester", "mDefaultType " + defaultType);
        return true;
    }

    @Override
    public void onProgress(int progress) {
        if (menuView != null) {
            // progress is used as a tab index and switches tabs without animation.
            viewPager.setCurrentItem(progress, false);
        }
    }
}
