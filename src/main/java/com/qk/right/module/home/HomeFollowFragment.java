/*
 * Follow tab of the home screen, showing followed content in a two-column staggered list backed by
 * a type-2 ContentsAdapter. A logged-out user sees a register banner and no request is made. Once
 * logged in, loadDataWithError drives loadDataInBackground, onDataReady and onDataBound, which
 * render the page and switch the empty view and progress bar. Pull-to-refresh reloads the first
 * page through a BaseLoader, guarded by the compareAndSetReady flag that onComplete also checks.
 * Load-more asks for the next page using the last item's tms. Events 1003 and 1014 keep praise
 * state and removals in step.
 */
package com.qk.right.module.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.info.ShortAudioInfo;
import com.qk.lib.common.view.rv.SpaceItemDecoration;

import java.util.List;

import unnamed.ActionStats;
import unnamed.AppActions;
import unnamed.BaseLoader;
import unnamed.EventTracker;
import unnamed.LoginCallback;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import unnamed.OnFooterClickListener;
import unnamed.RecyclerLayouts;
import unnamed.SessionManager;
import unnamed.ViewUtils;
import unnamed.WorkDataRepository;

/**
 * 关注 fragment
 */
public class HomeFollowFragment extends MyFragment implements XRecyclerView.LoadingListener {

    public XRecyclerView recyclerView;
    public View emptyView;
    public View registerTip;
    public TextView registerButton;
    public ContentsAdapter adapter;
    public WorkDataRepository repository = WorkDataRepository.getInstance();
    /**
     * Holds the last page set by onDataReady. It drives the empty check, and onLoadMore reads the
     * tms of its list's last item.
     */
    public HomeFollowPageInfo pageInfo;
    /**
     * Starts at 1 and is reset to 1 after a refresh. onLoadMore increments it before requesting,
     * so the first load-more asks for page 2.
     */
    public int page = 1;


    @Override
    public void onInitViews() {
        registerTip = rootView.findViewById(R.id.rl_no_login_tip);
        registerButton = (TextView) rootView.findViewById(R.id.tv_register);
        // The login callback does nothing. If the user comes back logged in, onResume hides the
        // banner and loads the data.
        registerButton.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                EventTracker.reportEvent("click_home_follow_register");
                SessionManager.getInstance().checkLogin(activity2, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                    }
                });
            }
        });
        updateRegisterTip();

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_content_list);
        // Two columns. Pull-to-refresh starts off and is turned on once data is bound or rendered;
        // load-more also starts off.
        RecyclerLayouts.setupStaggeredGrid(recyclerView, true, 2);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        adapter = new ContentsAdapter(activity2, 2);
        //使列表item不闪动
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.setHasFixedSize(true);
        // A SpaceItemDecoration is added only when no decoration sits at index 0, so running this
        // again does not stack spacing.
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
            if (decoration == null) {
                recyclerView.addItemDecoration(new SpaceItemDecoration());
            }
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);


        TextView emptyTextTv = (TextView) rootView.findViewById(R.id.empty_tv);
        ImageView emptyImageView = (ImageView) rootView.findViewById(R.id.iv_empty);

    }

    @Override
    public void onInitData() {
        // Nothing loads while logged out; the register banner from updateRegisterTip covers that
        // state. The last two arguments give the empty-state icon and text.
        if (AppActions.isLoggedIn()) {
            loadDataWithError(null, false, R.drawable.icon_empty_box, "暂无关注");
        }
    }

    @Nullable
    @Override
    public Object loadDataInBackground() {
        // A logged-out user gets the base class's result instead of a follow-page request.
        if (AppActions.isLoggedIn()) {
            return repository.getFollowPage();
        } else {
            return super.loadDataInBackground();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(R.layout.fragment_home_follow);
    }

    @Override
    public void onEventMainThread(MessageEvent2 event) {
        super.onEventMainThread(event);
        int what = event.getWhat();
        switch (what) {
            case 1006:
                break;
            case 1003:
                if (adapter != null) {
                    long id = (long) event.getArg1();
                    boolean isPraise = (boolean) event.getArg2();
                    int praiseNum = (int) event.getArg3();
                    adapter.updatePraise(id, isPraise, praiseNum);
                }
                break;
            case 1014:
                if (adapter != null) {
                    long contentId = (long) event.getArg1();
                    adapter.removeById(contentId);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Marks a refresh as running, and onPostLoad resets the flag. While it is set,
        // onComplete's own compareAndSetReady(false, true) fails and no second refresh starts.
        compareAndSetReady(false, true);
        new BaseLoader(activity2, recyclerView, true) {

            @Nullable
            @Override
            public Object doInBackground() {
                return repository.getFollowPage();
            }

            @Override
            public void onLoaded(@Nullable Object object) {
                onDataReady(object);
                // Restarts paging so that the next load-more continues from page 2.
                page = 1;
            }

            @Override
            public void onPostLoad(@Nullable Object object) {
                ((HomeFragment) getParentFragment()).showFollowTab();
                // The empty view shows when the page is missing or has neither banners nor items.
                if (pageInfo == null || pageInfo.isShowNothing()) {
                    setEmptyVisible(true);
                } else {
                    setEmptyVisible(false);
                    hideLoadingView(null);
                }
                compareAndSetReady(true, false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers returning from the login flow: the banner is still up but the user is now logged
        // in, so it is hidden and the first load starts.
        if (registerTip != null && registerTip.getVisibility() == View.VISIBLE) {
            if (AppActions.isLoggedIn()) {
                registerTip.setVisibility(View.GONE);
                onInitData();
            }
        }
    }

    @Override
    public void onLoadMore() {
        new BaseLoader(activity2, recyclerView, false) {
            @Nullable
            @Override
            public Object doInBackground() {
                page++;
                // The cursor is the tms of the last item in pageInfo's list. This needs a page to
                // have been loaded and its list to be non-empty.
                return repository.getMyAudioList(pageInfo.shortAudioInfoList.get(pageInfo.shortAudioInfoList.size() - 1).tms, page);
            }

            @Override
            public void onLoaded(@Nullable Object object) {
                // When tryLock() returns true, the loaded items are discarded.
                if (HomeFollowFragment.this.tryLock()) {
                    return;
                }
                // This unchecked cast expects getMyAudioList to return a List of ShortAudioInfo.
                List<ShortAudioInfo> list = (List<ShortAudioInfo>) object;
                adapter.addItemsRange(list);
                ViewUtils.updateLoadMore(recyclerView, list, true);
            }
        };
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        // Acts only after pull-to-refresh has been enabled by a data bind, and only when no
        // refresh is already running.
        if (recyclerView != null && recyclerView.getPullRefreshEnabled()) {
            if (compareAndSetReady(false, true)) {
                recyclerView.refresh();
                LogUtil2.info(tag, "doUpdate onTabClick true");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }

    @Override
    public void reportPageEnter() {
        // Enter and exit reports both send the class's simple name and pageStartTime.
        ActionStats.recordDetailed("浏览", "进入页面", HomeFollowFragment.class.getSimpleName(), pageStartTime, null, null);
    }

    @Override
    public void reportPageExit() {
        ActionStats.recordDetailed("浏览", "退出页面", HomeFollowFragment.class.getSimpleName(), pageStartTime, null, null);
    }

    /**
     * 如果当前处于未登录状态，显示引导注册登录的banner
     */
    public final void updateRegisterTip() {
        // Needs registerTip, which onInitViews looks up before calling this.
        if (!AppActions.isLoggedIn()) {
            registerTip.setVisibility(View.VISIBLE);
        } else {
            registerTip.setVisibility(View.GONE);
        }
    }

    public final void setEmptyVisible(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataReady(@Nullable Object object) {
        // A null result is ignored, so the previous pageInfo and list stay in place. The page is
        // rendered before being stored.
        if (object != null) {
            HomeFollowPageInfo pageInfo = (HomeFollowPageInfo) object;
            renderPage(pageInfo);
            this.pageInfo = pageInfo;
        }
    }

    @Override
    public void onDataBound(@Nullable Object object) {
        // With data, the progress bar hides and the empty view follows isShowNothing. Without
        // data, the progress bar shows and the empty view hides. Pull-to-refresh is enabled in
        // both cases.
        if (object != null) {
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (pageInfo == null || pageInfo.isShowNothing()) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
        } else {
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            setEmptyVisible(false);
        }
        recyclerView.setPullRefreshEnabled(true);
    }


    public final void renderPage(HomeFollowPageInfo pageInfo) {
        // Replaces all adapter items with the page's list; banners are not rendered here.
        adapter.setItems(pageInfo.shortAudioInfoList);
        ViewUtils.updateLoadMore(recyclerView, pageInfo.shortAudioInfoList, false);
        recyclerView.setPullRefreshEnabled(true);
    }
}
