/*
 * Shows a user's profile page: the signed-in user's own page when the "desUid" argument matches
 * MyInfo's uid, otherwise another user's page with follow, private-letter and report controls.
 * onCreate reads the arguments, onInitViews binds the views and sets visibility from isSelf and
 * isProfileMode, then builds a ViewPager of two WorksFragment pages driven by two tab indicators.
 * onInitData and onResume first show the cached ProfileInfo from ProfileManager, then refresh it
 * through TaskExecutor and post refreshProfileView back through handler. The profile field is the
 * shared state: loads replace it, click handlers read it, and the follow toggle and avatar upload
 * write it.
 */
package com.qk.right.module.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyFragmentPagerAdapter;
import com.qk.lib.common.base.BaseFragment;
import com.qk.lib.common.view.GuideCircleView;
import com.qk.right.MyApplication;
import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.chat.ChatActivity;
import com.qk.right.module.history.HistoryActivity;
import com.qk.right.module.profile.ProfileCoverActivity;
import com.qk.right.module.profile.ProfileEditActivity;
import com.qk.right.module.profile.ProfileInfo;
import com.qk.right.module.recode.RecordActivity;
import com.qk.right.module.setting.SettingActivity;
import com.qk.right.view.JudgeNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.ActivityTask;
import unnamed.AppActions;
import unnamed.AppRouter;
import unnamed.BaseDialog;
import unnamed.DatabaseManager;
import unnamed.DensityUtils2;
import unnamed.EventDispatcher;
import unnamed.EventTracker;
import unnamed.GuideDialog;
import unnamed.HttpManager;
import unnamed.ImagePickHelper;
import unnamed.ImageUtils;
import unnamed.IndicatorBinder;
import unnamed.LineIndicator;
import unnamed.LoginCallback;
import unnamed.MessageEvent2;
import unnamed.MessageManager;
import unnamed.MessageSettings;
import unnamed.NavigationHelper;
import unnamed.OnFooterClickListener;
import unnamed.OnResultListener;
import unnamed.ProfileManager;
import unnamed.QiyuHelper;
import unnamed.ScrollColorTextView;
import unnamed.SessionManager;
import unnamed.TabIndicator;
import unnamed.TabNavigator;
import unnamed.TabNavigatorAdapter;
import unnamed.TabTitleView;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;
import unnamed.UiUtils;
import unnamed.UserPrefs;
import unnamed.ViewUtils;

/**
 * Doubles as the shared click handler for the header views and as the unread-count listener that
 * onInitData registers on MessageManager.
 */
public class MeFragment extends MyFragment implements View.OnClickListener, OnResultListener {

    /**
     * Filled once by createTabFragments in onInitViews; index 0 is the works page and index 1 the
     * likes page, in the same order as tabTitles.
     */
    public List<BaseFragment> tabFragments = new ArrayList<>();
    /**
     * Replaced on every load and never left null after onInitData or onResume, which fall back to
     * an empty ProfileInfo; click handlers and refreshProfileView read it without null checks.
     */
    public ProfileInfo profile;
    /**
     * One list feeds both indicators' adapters, so both tab rows always show the same titles;
     * refreshProfileView rewrites it with counts.
     */
    public List<String> tabTitles = new ArrayList<>();
    /**
     * Whose page this is; defaults to the signed-in user's uid when no "desUid" argument was
     * given.
     */
    public long uid;
    /**
     * isSelf is true when uid equals MyInfo's uid; isProfileMode comes from the "isProfile"
     * argument and swaps the more and creator buttons for a back button on your own page.
     */
    public boolean isSelf, isProfileMode;
    public ImageView moreButton, unreadDot, backButton, creatorIcon, coverImage;
    public MagicIndicator worksIndicator, likesIndicator;
    public TextView nameTextTop, followTextTop;
    public ViewPager viewPager;
    public ProfileManager profileRepository = ProfileManager.getInstance();
    public ButtonBarLayout actionBarLayout;
    public ImagePickHelper avatarPicker;
    public Toolbar toolbar;
    public JudgeNestedScrollView scrollView;
    /**
     * Read from UserPrefs when the views are built; onResume shows the guide while this is true,
     * and cancelling the guide sets it back to false.
     */
    public boolean guideShown;
    public TextView ageSexText, cityText, starSignText, noteText, fansCountText, followingCountText, praiseCountText, nameText;
    public ImageView avatarImage;
    public BaseDialog moreDialog;
    public View fansLayout, followLayout;
    /**
     * toolbarHeight stays 0 until adjustPagerHeight runs after layout, so indicator-position
     * checks compare against 0 before then; scrollOffset is the scroll distance clamped to the
     * fade threshold.
     */
    public int toolbarHeight = 0, scrollOffset = 0;
    public TextView followButton, privateLetterButton, reportText;

    public MeFragment() {
        // Plain titles shown before any profile is loaded; refreshProfileView replaces them with
        // titles that carry counts.
        String[] defaultTitles = { "作品", "点赞" };
        for (String title : defaultTitles) tabTitles.add(title);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the value passed to NavigationHelper.openReport in the report click,
        // so only that result shows the thank-you toast.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showSuccess("举报成功，感谢您的反馈");
        }
        // Every result is still forwarded, so the avatar picker sees its own camera and gallery
        // results whatever the request code.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Fans and follow open the same screen; the "type" extra tells them apart (1 for fans,
            // 0 for follows) and the page's uid is passed so another user's lists can be shown.
            case R.id.fans:
                if (isSelf) EventTracker.recordEvent("click_my_fans");
                else EventTracker.recordEventWithParam("click_others_fans_item", "uid", String.valueOf(uid));
                // Only the analytics event name depends on isSelf; the navigation is the same for
                // both cases.
                intent = new Intent(activity2, MyFansActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case R.id.follow:
                if (isSelf) EventTracker.recordEvent("click_my_follow");
                else EventTracker.recordEventWithParam("click_others_follow_item", "uid", String.valueOf(uid));
                intent = new Intent(activity2, MyFansActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("uid", uid);
                Log.i("MeFragment", "abc " + uid + " " + MyInfo.getUid());
                startActivity(intent);
                break;
            case R.id.news:
                EventTracker.recordEvent("click_my_news");
                startActivityPage(RecordActivity.class);
                break;
            case R.id.more:
                EventTracker.recordEvent("click_my_more");
                showMoreMenu();
                break;
            // The avatar only gets this listener on your own page outside profile mode, so this
            // case cannot fire when viewing someone else.
            case R.id.headPortrait:
                EventTracker.recordEvent("click_my_head_picture");
                avatarPicker.showSourceDialog(0);
                break;
            case R.id.coverImage:
                // Passes the current cover URL, which may be empty when no cover is set.
                intent = new Intent(getContext(), ProfileCoverActivity.class);
                intent.putExtra("cover_url", profile.coverUrl);
                startActivity(intent);
                break;
            // R.id.content is the report text, wired for every page but made visible only for
            // other users.
            case R.id.content:
                EventTracker.recordEventWithParam("click_others_mone_report", "uid", String.valueOf(uid));
                NavigationHelper.openReport(this, activity2, uid, 1);
                break;
            // R.id.undo is the private-letter button; chat opens only after the login check passes
            // and only when profile.canChat is true, otherwise a toast asks for mutual following.
            case R.id.undo:
                EventTracker.recordEvent("click_others_private_letter");
                SessionManager.getInstance().checkLogin(activity2, new LoginCallback() {
                    @Override public void onLoggedIn() {
                        if (profile.canChat) {
                            activity2.startActivity(new Intent(activity2, ChatActivity.class).putExtra("uid", uid).putExtra("name", profile.name).putExtra("head", profile.head));
                        } else {
                            ToastUtil.showToast("相互关注才能聊天");
                        }
                    }
                });

                break;
        }
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be non-null, so the fragment is expected to be created through
        // newInstance; a missing "desUid" falls back to the signed-in uid and makes this your own
        // page.
        uid = getArguments().getLong("desUid", MyInfo.getUid());
        isSelf = uid == MyInfo.getUid();
        isProfileMode = getArguments().getBoolean("isProfile", false);
        // Inflation and view setup happen here, so every view field is bound once onCreate
        // returns.
        inflateAndLoad(R.layout.fragment_me2);
    }

    /**
     * Events 1002 and 1007 reload from MyInfo's profile only on your own page. 1010 is
     * deliberately ignored.
     */
    @Override public void onEventMainThread(MessageEvent2 messageEvent2) {
        super.onEventMainThread(messageEvent2);
        switch (messageEvent2.getType()) {
            case 1002:
                // For another user's page these events change nothing, because MyInfo holds only
                // the signed-in user's profile.
                if (!isSelf) break;
                profile = MyInfo.getProfile();
                refreshProfileView(false, true);
                break;
            case 1010:
                break;
            case 1007:
                if (!isSelf) break;
                profile = MyInfo.getProfile();
                // An empty cover URL falls back to the bundled placeholder image, matching
                // refreshProfileView.
                if (!TextUtils.isEmpty(profile.coverUrl)) {
                    ImageUtils.loadImageNoPlaceholder(coverImage, profile.coverUrl);
                } else {
                    ImageUtils.loadResImageCenter(coverImage, R.drawable.round_my_no_cover);
                }
                break;
            case 1016:
                // Runs on any page, unlike the onResume and onResult callers, which limit it to
                // your own page outside profile mode.
                updateFollowVisibility();
                break;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can continue once camera or storage permission is granted.
        avatarPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void onDestroy() {
        // Clears the listener only when it still points at this fragment, so a newer instance that
        // registered later is not dropped.
        if (MessageManager.getInstance().unreadListener == this) {
            MessageManager.getInstance().unreadListener = null;
        }
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        // The unread dot matters only on your own main tab, where the more button is visible.
        if (isSelf && !isProfileMode) {
            updateFollowVisibility();
        }
        // Shows the cached profile straight away; an empty ProfileInfo keeps later code free of
        // null checks when nothing is cached yet.
        this.profile = this.profileRepository.getProfile(this.uid);
        if (this.profile == null) {
            this.profile = new ProfileInfo();
        }
        TaskExecutor.executeTimed(new Runnable() {
            @Override public void run() {
                // Work continues only when updateProfile returns true; a false result leaves the
                // cached profile on screen.
                if (MeFragment.this.profileRepository.updateProfile(MeFragment.this.uid, MeFragment.this.profile)) {
                    try {
                        if (isSelf) {
                            // Copies the city from MyInfo before replacing MyInfo's profile, so
                            // the city already held there survives the refresh; onInitData does
                            // not do this.
                            MeFragment.this.profile.city = MyInfo.getProfile().city;
                            MyInfo.setProfile(MeFragment.this.profile);
                            MeFragment.this.profile.saveProfile();
                        }
                        // View changes are posted through handler rather than made on the
                        // executor's thread.
                        MeFragment.this.handler.post(new Runnable() {
                            @Override public void run() {
                                try {
                                    MeFragment.this.refreshProfileView(true, false);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
        // Checked on every resume, so the guide keeps coming back until the user cancels it.
        if (isSelf && guideShown) showGuide();
    }

    public final void setupClickListeners() {
        // Cover, more and creator clicks are wired only on your own page; on another user's page
        // those views do nothing when tapped.
        if (isSelf) {
            coverImage.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            creatorIcon.setOnClickListener(this);
        }
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        privateLetterButton.setOnClickListener(this);
        // Both follow controls run the same toggle; the string passed to trackFollowEvent records
        // which one was tapped, "1" for the button and "2" for the toolbar text.
        followButton.setOnClickListener(new OnFooterClickListener() {
            @Override public void onViewClick(View view) {
                trackFollowEvent("1");
                toggleFollow();
            }
        });
        followTextTop.setOnClickListener(new OnFooterClickListener() {
            @Override public void onViewClick(View view) {
                trackFollowEvent("2");
                toggleFollow();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                activity2.finish();
            }
        });
        // Avatar editing is limited to your own page outside profile mode, matching the avatar
        // case in onClick.
        if (isSelf && !isProfileMode) avatarImage.setOnClickListener(this);
        reportText.setOnClickListener(this);
    }

    /**
     * Builds the tab row that sits in the scrolling content above the pager; setupLikesTabs builds
     * an identical row that stays pinned under the toolbar, and both are bound to the same
     * viewPager so they track the same page.
     */
    public final void setupWorksTabs() {
        TabNavigator scrollColorNavigator = new TabNavigator(activity2);
        scrollColorNavigator.setScrollPivotX(0.65F);
        scrollColorNavigator.setAdjustMode(true);
        scrollColorNavigator.setAdapter(new TabNavigatorAdapter() {
            @Override public int getCount() {
                // Guards against a null list, though the field is initialised at construction and
                // only cleared and refilled afterwards.
                return (MeFragment.this.tabTitles == null) ? 0 : MeFragment.this.tabTitles.size();
            }

            @Override public TabTitleView getTitleView(Context context, int index) {
                ScrollColorTextView navigationView = new ScrollColorTextView(context);
                navigationView.setText(MeFragment.this.tabTitles.get(index));
                navigationView.setNormalColor(ContextCompat.getColor(MeFragment.this.activity2, R.color.color12));
                navigationView.setSelectedColor(ContextCompat.getColor(MeFragment.this.activity2, R.color.color14));
                navigationView.setTextSize(16.0F);
                navigationView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Jumps straight to the page with no smooth-scroll animation.
                        MeFragment.this.viewPager.setCurrentItem(index, false);
                    }
                });
                return navigationView;
            }

            @Override public TabIndicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UiUtils.dpToPx(context, 4.0D));
                indicator.setLineWidth(UiUtils.dpToPx(context, 16.0D));
                indicator.setRoundRadius(UiUtils.dpToPx(context, 2.0D));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0F));
                // The two ARGB colours are used both as the indicator colours and as the ends of a
                // horizontal gradient across one line width; CLAMP repeats the end colours past
                // that width.
                int fillColor = -15021825;
                int borderColor = -16017409;
                indicator.setColors(fillColor, borderColor);
                indicator.getPaint().setShader(new LinearGradient(0, 0, indicator.getLineWidth(), 0, new int[] { fillColor, borderColor }, null, Shader.TileMode.CLAMP));
                return indicator;
            }
        });
        this.worksIndicator.setNavigator(scrollColorNavigator);
        IndicatorBinder.bind(this.worksIndicator, this.viewPager);
    }

    /**
     * Same adapter as setupWorksTabs; this row is the one shown or hidden by the scroll listener
     * once the works row slides under the toolbar.
     */
    public final void setupLikesTabs() {
        TabNavigator scrollColorNavigator = new TabNavigator(activity2);
        scrollColorNavigator.setScrollPivotX(0.65F);
        scrollColorNavigator.setAdjustMode(true);
        scrollColorNavigator.setAdapter(new TabNavigatorAdapter() {
            @Override public int getCount() {
                return (MeFragment.this.tabTitles == null) ? 0 : MeFragment.this.tabTitles.size();
            }

            @Override public TabTitleView getTitleView(Context context, int index) {
                ScrollColorTextView scrollColorTextView = new ScrollColorTextView(context);
                scrollColorTextView.setText(MeFragment.this.tabTitles.get(index));
                scrollColorTextView.setNormalColor(ContextCompat.getColor(MeFragment.this.activity2, R.color.color12));
                scrollColorTextView.setSelectedColor(ContextCompat.getColor(MeFragment.this.activity2, R.color.color14));
                scrollColorTextView.setTextSize(16.0F);
                scrollColorTextView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        MeFragment.this.viewPager.setCurrentItem(index, false);
                    }
                });
                return scrollColorTextView;
            }

            @Override public TabIndicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UiUtils.dpToPx(context, 4.0D));
                indicator.setLineWidth(UiUtils.dpToPx(context, 16.0D));
                indicator.setRoundRadius(UiUtils.dpToPx(context, 2.0D));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0F));
                int color1 = -15021825;
                int color2 = -16017409;
                indicator.setColors(color1, color2);
                indicator.getPaint().setShader(new LinearGradient(0, 0, indicator.getLineWidth(), 0, new int[] { color1, color2 }, null, Shader.TileMode.CLAMP));
                return indicator;
            }
        });
        // Bound to the same viewPager as worksIndicator, so a page change moves both rows
        // together.
        this.likesIndicator.setNavigator(scrollColorNavigator);
        IndicatorBinder.bind(this.likesIndicator, this.viewPager);
    }

    /**
     * Despite its name, this only sets the unread dot: it is visible when DatabaseManager reports
     * any records for -1 or when either the comment or praise flag is set. INVISIBLE keeps the
     * dot's space in the layout; any exception is printed and the dot keeps its old state.
     */
    public synchronized void updateFollowVisibility() {
        try {
            int count = DatabaseManager.countRecords(-1);
            boolean mHasNew = count > 0 || MessageSettings.isCommentNew() || MessageSettings.isPraiseNew();
            unreadDot.setVisibility(mHasNew ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The dialog is built and positioned on the first call only and then reused, so its position
     * comes from where the more button was at that first call.
     */
    public final void showMoreMenu() {
        if (moreDialog == null) {
            moreDialog = new BaseDialog(activity2, true, R.layout.dialog_more);
            Window window = moreDialog.getWindow();
            window.setGravity(53);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int[] location = new int[2];
            moreButton.getLocationInWindow(location);
            // x is the distance from the more button's right edge to the screen's right edge; for
            // example, a 1080 px screen with the button at 960 and 96 px wide gives 24, and y is
            // the button's top in the window.
            layoutParams.x = DensityUtils2.getScreenWidth(activity2) - location[0] - moreButton.getWidth();
            layoutParams.y = location[1];
            window.setWindowAnimations(R.style.RightDialogAnim);
            moreDialog.getWindow().setDimAmount(0.4F);
            moreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                }
            });
            moreDialog.findViewById(R.id.creator).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventTracker.recordEvent("click_my_more_creator");
                    // The debug build opens the offline creator-plan URL and other builds open the
                    // live one.
                    if (MyApplication.isDebugEnabled()) {
                        AppRouter.getInstance().openUrl(activity2, HttpManager.offlineCreatorPlanUrl);
                    } else {
                        AppRouter.getInstance().openUrl(activity2, HttpManager.creatorPlanUrl);
                    }
                }
            });
            // Every item except the creator link cancels the dialog before acting, so the menu
            // closes first.
            moreDialog.findViewById(R.id.moreipt).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    EventTracker.recordEvent("click_my_more_edit");
                    moreDialog.cancel();
                    startActivityPage(ProfileEditActivity.class);
                }
            });
            moreDialog.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    moreDialog.cancel();
                    startActivityPage(HistoryActivity.class);
                }
            });
            moreDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    moreDialog.cancel();
                }
            });
            moreDialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    moreDialog.cancel();
                    QiyuHelper.openConsult(activity2, null, "安卓-帮助与反馈");
                }
            });
            moreDialog.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    EventTracker.recordEvent("click_my_more_set");
                    moreDialog.cancel();
                    startActivityPage(SettingActivity.class);
                }
            });
        }
        moreDialog.show();
    }

    @Override public void onInitViews() {
        FrameLayout toolbarButtonLayout = rootView.findViewById(R.id.moreLayout);
        creatorIcon = rootView.findViewById(R.id.news);
        moreButton = rootView.findViewById(R.id.more);
        unreadDot = rootView.findViewById(R.id.red);
        backButton = rootView.findViewById(R.id.back);
        followTextTop = rootView.findViewById(R.id.follow_text_top);
        coverImage = rootView.findViewById(R.id.coverImage);
        toolbar = rootView.findViewById(R.id.toolbar);
        viewPager = rootView.findViewById(R.id.viewpage);
        // This scroll view ID is taken from a different R class than the app's own resources.
        scrollView = rootView.findViewById(com.mobile.auth.R.id.scrollView);
        actionBarLayout = rootView.findViewById(R.id.actionBarLayout);
        worksIndicator = rootView.findViewById(R.id.worksIndicator);
        likesIndicator = rootView.findViewById(R.id.likesIndicator);
        ActivityHelper.setupToolbar(activity2, toolbar);
        avatarImage = rootView.findViewById(R.id.headPortrait);
        rootView.findViewById(R.id.userInfoLayoutTop);
        nameTextTop = rootView.findViewById(R.id.name_text_top);
        ageSexText = rootView.findViewById(R.id.age);
        cityText = rootView.findViewById(R.id.cityText);
        starSignText = rootView.findViewById(R.id.privateletter);
        noteText = rootView.findViewById(R.id.textdescripView);
        fansCountText = rootView.findViewById(R.id.fansnum);
        followingCountText = rootView.findViewById(R.id.follownum);
        praiseCountText = rootView.findViewById(R.id.likesnum);
        nameText = rootView.findViewById(R.id.name);
        followButton = rootView.findViewById(R.id.start);
        privateLetterButton = rootView.findViewById(R.id.undo);
        reportText = rootView.findViewById(R.id.content);
        // On your own page follow and chat are hidden for good; on another user's page the more
        // and creator buttons are hidden and back, follow, chat and report are shown.
        if (isSelf) {
            followButton.setVisibility(View.GONE); //隐藏关注
            privateLetterButton.setVisibility(View.GONE); //隐藏私聊
            followTextTop.setVisibility(View.GONE);
            if (isProfileMode) {
                backButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                creatorIcon.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                creatorIcon.setVisibility(View.VISIBLE);
            }
        } else {
            followButton.setVisibility(View.VISIBLE); //显示关注
            privateLetterButton.setVisibility(View.VISIBLE); //显示私聊
            backButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            creatorIcon.setVisibility(View.GONE);
            reportText.setVisibility(View.VISIBLE);
        }
        fansLayout = rootView.findViewById(R.id.fans);
        followLayout = rootView.findViewById(R.id.follow);
        // Posted so the heights are read after the first layout pass; before then
        // toolbar.getHeight() and the indicator height would be 0.
        toolbar.post(new Runnable() {
            @Override public void run() {
                adjustPagerHeight();
            }
        });
        guideShown = UserPrefs.isCreate();
        scrollView.setListener(new JudgeNestedScrollView.ScrollListener() {
            // Scroll distance in pixels over which the toolbar fades from fully clear to fully
            // opaque.
            private int threshold = DensityUtils2.dpToPx(30.0F);
            // Keeps only the RGB part of the primary colour so that an alpha byte can be added on
            // top.
            private int tintColor = ContextCompat.getColor(activity2.getApplicationContext(), R.color.colorPrimary) & 0x00FFFFFF;

            // Returning true lets the outer scroll view take the gesture. An empty current page
            // always lets it scroll; otherwise the outer view stops once the works row has moved
            // above the toolbar's bottom, and at that point the pinned likes row is shown.
            @Override public boolean shouldIntercept() {
                int[] location = new int[2];
                worksIndicator.getLocationOnScreen(location);
                int indicatorTop = location[1];
                // The cast holds because createTabFragments fills every pager page with a
                // WorksFragment.
                WorksFragment worksFragment = (WorksFragment) tabFragments.get(viewPager.getCurrentItem());
                if (!worksFragment.hasData()) {
                    return true;
                } else if (indicatorTop < toolbarHeight) {
                    likesIndicator.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    likesIndicator.setVisibility(View.GONE);
                    return true;
                }
            }

            @Override public void onScrollChanged2(JudgeNestedScrollView scrollView, int x, int scrollY, int oldX, int oscrollY) {
                int[] location = new int[2];
                worksIndicator.getLocationOnScreen(location);
                int indicatorTop = location[1];
                // Same pin rule as shouldIntercept: once the works row's top passes toolbarHeight,
                // the pinned row appears and the outer view stops claiming the scroll.
                if (indicatorTop < toolbarHeight) {
                    likesIndicator.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    likesIndicator.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }
                // With a threshold of 90 px and scrollY 45, the offset is 45, giving alpha 0.5 and
                // an alpha byte of 45 * 255 / 90 = 127; any scrollY of 90 or more gives full
                // opacity.
                scrollOffset = Math.min(threshold, scrollY);
                scrollOffset = scrollOffset > threshold ? threshold : scrollOffset;
                // Fade the toolbar in as the content scrolls up to the threshold
                final float alpha = scrollOffset * 1f / threshold;
                actionBarLayout.setAlpha(alpha);
                // Adding the shifted alpha byte to the RGB-only colour yields an ARGB colour; at
                // full opacity the byte is 255, which makes the int negative but still a valid
                // colour.
                toolbar.setBackgroundColor(tintColor + (((scrollOffset * 255 / threshold)) << 24));
                // At the very top the toolbar is clear over the cover, so white icons are used and
                // the toolbar follow text is hidden; once scrolling starts, dark icons are used
                // and the follow text appears on other users' pages.
                if (scrollOffset == 0) {
                    creatorIcon.setImageResource(R.drawable.white_creator);
                    moreButton.setImageResource(R.drawable.white_vertical);
                    backButton.setImageResource(R.drawable.shape_white);
                    if (!isSelf) {
                        followTextTop.setVisibility(View.GONE);
                    }
                } else {
                    creatorIcon.setImageResource(R.drawable.creator);
                    moreButton.setImageResource(R.drawable.black_vertical);
                    backButton.setImageResource(R.drawable.ic_back2);
                    if (!isSelf) {
                        followTextTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Starts clear to match a scroll position of 0, before any scroll event arrives.
        actionBarLayout.setAlpha(0.0F);
        toolbar.setBackgroundColor(0);
        tabFragments.clear();
        tabFragments.addAll(createTabFragments());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), tabFragments));
        // Keeps both pages alive, since the pager only ever holds two.
        viewPager.setOffscreenPageLimit(10);
        setupWorksTabs();
        setupLikesTabs();
        setupClickListeners();
        // The upload callback sends the new head and its raw original to the server in an
        // ActivityTask that shows a progress message.
        avatarPicker = new ImagePickHelper(activity2, new ImagePickHelper.UploadResultListener() {
            @Override public void onUploadSuccess(int operation, String head, String headRaw, boolean fromCamera) {
                new ActivityTask(activity2, "正在更新头像，请稍候...") {
                    @Override public Object doInBackground() {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("head", head);
                            params.put("src_head", headRaw); //原图
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        return ProfileManager.getInstance().submitProfile(params);
                    }

                    @Override public void onSuccess(View view, Object result) {
                        // The submit result is read as an int; a positive value counts as success
                        // and is stored as tms on both this profile and MyInfo's, while 0 or below
                        // changes nothing and shows no toast.
                        int statusCode = (int) result;
                        if (statusCode > 0) {
                            long tms = profile.tms = statusCode;
                            profile.head = head;
                            profile.saveProfile();
                            MyInfo.getProfile().tms = tms;
                            MyInfo.getProfile().head = head;
                            ImageUtils.loadRoundHeadImage(avatarImage, head);
                            ToastUtil.showToast("头像更新成功");
                        }
                    }
                };
            }

            @Override public void onUploadBatch(int operation, ArrayList<String> imageUrls) {}
        }, true, 19, 0);
        avatarPicker.setCameraMode(true);
    }

    public final void showGuide() {
        // A new dialog is built on every call; cancelling it, directly or through the guide view,
        // clears the stored flag so later resumes stop showing it.
        final GuideDialog dialog = new GuideDialog(activity2, false, R.layout.dialog_guide);
        dialog.setStep(0);
        dialog.prepare();
        View target = dialog.findViewById(R.id.toolbarLayout);
        GuideCircleView guideView = (GuideCircleView) dialog.findViewById(R.id.guideView);
        // Points the highlight circle at the toolbar layout inside the dialog.
        guideView.setGuideTarget(target);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                UserPrefs.clearCreate();
                guideShown = false;
            }
        });
        dialog.findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override public void onInitData() {
        super.onInitData();
        // Registers this fragment for unread updates; onDestroy removes it only if it is still the
        // registered listener.
        MessageManager.getInstance().unreadListener = this;
        this.profile = this.profileRepository.getProfile(this.uid);
        if (this.profile == null) {
            this.profile = new ProfileInfo();
        } else {
            refreshProfileView(false, false);
        }
        TaskExecutor.executeTimed(new Runnable() {
            @Override public void run() {
                if (MeFragment.this.profileRepository.updateProfile(MeFragment.this.uid, MeFragment.this.profile)) {
                    try {
                        // Your own page pushes the refreshed profile into MyInfo and saves it;
                        // other users' profiles are not stored there.
                        if (MeFragment.this.isSelf) {
                            MyInfo.setProfile(MeFragment.this.profile);
                            MeFragment.this.profile.saveProfile();
                        }
                        MeFragment.this.handler.post(new Runnable() {
                            @Override public void run() {
                                try {
                                    MeFragment.this.refreshProfileView(true, false);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sizes the pager to fill the screen below the status bar, toolbar and tab row, so the pinned
     * row and pager take up exactly one screen once scrolled.
     */
    public final void adjustPagerHeight() {
        toolbarHeight = toolbar.getHeight();
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        float statusHeight = DensityUtils2.getStatusBarHeight(activity2);
        if (isProfileMode) {
            // In profile mode there is no bottom bar to leave room for, so the 48 dp subtraction
            // is skipped.
            layoutParams.height = (int) (DensityUtils2.getScreenHeight(getActivity()) - statusHeight - toolbarHeight - worksIndicator.getHeight() + 1.0F);
        } else {
            // For example, with screen 2340, status bar 80, toolbar 168, tab row 132 and 48 dp as
            // 144 px, the height is 2340 - 80 - 168 - 132 - 144 + 1 = 1817.
            layoutParams.height = (int) (DensityUtils2.getScreenHeight(getActivity()) - statusHeight - toolbarHeight - worksIndicator.getHeight() - DensityUtils2.dpToPx(48.0F) + 1.0F);
        }
        viewPager.setLayoutParams(layoutParams);
    }

    public final void toggleFollow() {
        SessionManager.getInstance().checkLogin(activity2, new LoginCallback() {
            @Override public void onLoggedIn() {
                // Any state above 1 counts as followed, so the request asks for the opposite of
                // the current state.
                boolean followed = profile.flwState > 1;
                // The first runnable marks the user as followed (state 2) and the second as not
                // followed (state 1); which one runs is decided by AppActions.toggleFollow. Both
                // broadcast event 1011 with the uid and new state.
                AppActions.toggleFollow(activity2, profile.uid, !followed, 0, new Runnable() {
                    @Override public void run() {
                        profile.flwState = 2;//已关注
                        followButton.setText("已关注");
                        followButton.setSelected(true);
                        followTextTop.setText("已关注");
                        followTextTop.setSelected(true);
                        EventDispatcher.getDefault().post(new MessageEvent2(1011, profile.uid, profile.flwState));
                    }
                }, new Runnable() {
                    @Override public void run() {
                        profile.flwState = 1;
                        followButton.setText("关注");
                        followButton.setSelected(false);
                        followTextTop.setText("关注");
                        followTextTop.setSelected(false);
                        EventDispatcher.getDefault().post(new MessageEvent2(1011, profile.uid, profile.flwState));
                    }
                }, false);
            }
        });
    }

    /**
     * The page order must match tabTitles, and onInitViews must call this before the indicators
     * are bound.
     */
    public final List<BaseFragment> createTabFragments() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(WorksFragment.newInstance(0, uid));
        fragmentList.add(WorksFragment.newInstance(1, uid));
        return fragmentList;
    }

    /**
     * Writes the same keys that onCreate reads; pass the signed-in user's uid to open your own
     * page.
     */
    public static MeFragment newInstance(long uid, boolean isProfile) {
        Bundle bundle = new Bundle();
        bundle.putLong("desUid", uid);
        bundle.putBoolean("isProfile", isProfile);
        MeFragment fragment = new MeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hops to the UI thread before touching the unread dot, and does nothing on other users' pages
     * or in profile mode.
     */
    @Override public void onResult(int status, Object data) {
        if (isSelf && !isProfileMode) {
            activity2.runOnUiThread(new Runnable() {
                @Override public void run() {
                    updateFollowVisibility();
                }
            });
        }
    }

    /**
     * Must run with views bound and profile non-null; it is called from the main thread and from
     * handler posts.
     */
    public final synchronized void refreshProfileView(boolean isCache, boolean update) {
        nameText.setText(profile.name);
        nameTextTop.setText(profile.name);
        ViewUtils.showAge(profile.birthday, profile.sex, ageSexText);
        if (TextUtils.isEmpty(profile.city)) {
            cityText.setVisibility(View.GONE);
        } else {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(profile.city);
        }
        if (TextUtils.isEmpty(profile.getStarSign())) {
            starSignText.setVisibility(View.GONE);
        } else {
            starSignText.setVisibility(View.VISIBLE);
            starSignText.setText(profile.getStarSign());
        }
        // Only state 1 shows "关注"; any other value, including 0, shows as followed.
        // trackFollowEvent uses a different test, state 1 or below.
        followButton.setText(profile.flwState == 1 ? "关注" : "已关注");
        followButton.setSelected(profile.flwState == 1 ? false : true);
        followTextTop.setText(profile.flwState == 1 ? "关注" : "已关注");
        followTextTop.setSelected(profile.flwState == 1 ? false : true);

        noteText.setText(profile.note);
        // The string concatenation turns the numeric counts into text for setText.
        followingCountText.setText(profile.flowNum + "");
        fansCountText.setText(profile.fansNum + "");
        praiseCountText.setText(profile.getPraiseNum + "");
        ImageUtils.loadRoundHeadImage(avatarImage, profile.head);
        if (!TextUtils.isEmpty(profile.coverUrl)) {
            ImageUtils.loadImageNoPlaceholder(coverImage, profile.coverUrl);
        } else {
            ImageUtils.loadResImageCenter(coverImage, R.drawable.round_my_no_cover);
        }
        // Titles are rebuilt with counts, for example workNum 12 gives "作品(12)", and both
        // indicators are then updated through their navigators.
        tabTitles.clear();
        tabTitles.add("作品(" + profile.workNum + ")");
        tabTitles.add("点赞(" + profile.praiseNum + ")");
        worksIndicator.getNavigator().a();
        likesIndicator.getNavigator().a();
    }

    public final void trackFollowEvent(String from) {
        // State 1 or below counts as a follow action and is sent as type "1"; anything higher is
        // sent as an unfollow, type "2".
        boolean follow = profile.flwState <= 1;
        Map<String, String> params = new HashMap<>();
        params.put("type", follow ? "1" : "2");
        params.put("location", from);
        EventTracker.recordEventWithParams("click_others_follow", params);
    }
}
