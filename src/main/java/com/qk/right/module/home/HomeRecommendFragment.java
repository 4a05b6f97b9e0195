/*
 * Shows the recommend feed: a banner header above a two-column staggered list of short audio
 * items, with pull-to-refresh and paged loading. The first load runs through the base class hooks
 * loadDataInBackground and onDataReady. onDataReady fills the adapter and banners, stores pageInfo
 * and turns on pull-to-refresh. onRefresh and onLoadMore then reload or append through BaseLoader
 * tasks, and pageIndex together with the last item's tms act as the paging cursor. Bus events
 * update, remove or prepend items. Whenever scrolling stops, every item in the visible range is
 * reported for exposure.
 */
package com.qk.right.module.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qk.lib.common.base.BaseBannerBean;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyFragment;
import com.qk.right.info.BannerInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.jump.JumpInfo;
import com.qk.lib.common.view.rv.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionStats;
import unnamed.ActivityTask;
import unnamed.BannerController;
import unnamed.BaseLoader;
import unnamed.EventTracker;
import unnamed.ExposureReporter;
import unnamed.FollowDataRepository;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import unnamed.RecyclerLayouts;
import unnamed.UrlRouter;
import unnamed.ViewUtils;
import unnamed.WorkDataRepository;

/**
 * LoadingListener supplies onRefresh and onLoadMore, which XRecyclerView calls once pull-refresh
 * or load-more is enabled.
 */
public class HomeRecommendFragment extends MyFragment implements XRecyclerView.LoadingListener{

    /**
     * The latest full page. onLoadMore reads the last item's tms from it as the cursor, and
     * prependFollowItem inserts into its list, so it must be set by onDataReady before either of
     * those runs.
     */
    public HomeRecommendPageInfo pageInfo;
    public WorkDataRepository dataSource=WorkDataRepository.getInstance();

    public View headerView;
    public BannerController bannerView;

    /**
     * Reset to 1 after each refresh, and incremented before each load-more request. After a
     * refresh, the first load-more therefore asks for page 2.
     */
    public int pageIndex=1;

    public XRecyclerView recyclerView;
    public ContentsAdapter contentsAdapter;

    @Override
    public void onInitViews() {
        //设置bannerView
        headerView= LayoutInflater.from(activity2).inflate(R.layout.item_banner, null);
        bannerView=new BannerController(activity2,(RelativeLayout)headerView.findViewById(R.id.ban_container),
                null,2.6296296f,new Rect(10,0,10,0),4,4,4,5);
        bannerView.setListener(new BannerController.BannerListener() {
            @Override
            public void onBannerClick(int pos, BaseBannerBean bannerInfo) {
              //统计
                bannerView.reportExposure();
                // Exposure and click stats are recorded for every banner click. The named event is
                // sent only when the banner has a non-empty web URL, with a 1-based index:
                // position 0 is sent as "1".
                bannerView.reportClick();
                BannerInfo banner = (BannerInfo) bannerInfo;
                JumpInfo jump = banner.jump;
                if(jump!=null&&jump.web!=null&&!TextUtils.isEmpty(jump.web.url)){
                    Map<String,String> map=new HashMap<>();
                    map.put("index",String.valueOf(pos+1));
                    map.put("link",banner.jump.web.url);
                    EventTracker.reportEventWithParams("click_home_recommend_banner",map);
                }

                // The try also catches the exception thrown when a banner has no jump or web
                // entry, so such a click only logs a stack trace instead of crashing.
                try {
                    UrlRouter.getInstance().route(activity2, banner.jump.web.url, banner.jump.web);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onBannerSelected(int pos) {
            }
        });

        recyclerView=(XRecyclerView)rootView.findViewById(R.id.contentsView);
        RecyclerLayouts.setupStaggeredGrid(recyclerView, true, 2);
        // Both gestures stay off until data arrives. onNewData turns pull-refresh on, and
        // ViewUtils.updateLoadMore decides about load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);

        contentsAdapter=new ContentsAdapter(activity2,1);
        // The banner becomes the adapter's header row, so every list position is offset by
        // getHeaderCount(). reportVisibleExposure subtracts that offset.
        contentsAdapter.addHeaderView(headerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are disabled and the change duration is set to zero, so in-place
        // updates such as updatePraise redraw the item without a fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);

        // A SpaceItemDecoration is added only when there is none, or when slot 0 is empty. This
        // keeps a second pass over the same RecyclerView from stacking spacing.
        if(recyclerView.getItemDecorationCount()>0){
            if(recyclerView.getItemDecorationAt(0)==null){
                recyclerView.addItemDecoration(new SpaceItemDecoration());
            }
        }else{
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //暂停滑动后再统计可视范围内的item
                if(recyclerView.getScrollState()==RecyclerView.SCROLL_STATE_IDLE&&recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
                    reportVisibleExposure(recyclerView);
                }
            }
        });
        recyclerView.setAdapter(contentsAdapter);
    }

    /**
     * 上报可视内容区域曝光统计
     */
    public final void reportVisibleExposure(RecyclerView recyclerView) {
        // Skips the report when the list is hidden or has no on-screen area, so a page behind the
        // pager or a paused screen reports nothing.
        if(recyclerView==null||recyclerView.getVisibility()!=View.VISIBLE||!recyclerView.isShown()||!recyclerView.getGlobalVisibleRect(new Rect())){
            return;
        }
        try {
            int[] positions=new int[2];
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Each manager type returns its first and last visible adapter positions. If no branch
            // matches, positions stays {0, 0}, and position 0 is the header, which the loop skips.
            if(layoutManager instanceof LinearLayoutManager){
                LinearLayoutManager linearLayoutManager=(LinearLayoutManager)layoutManager;
                positions=findVisiblePositions(linearLayoutManager);
            }else if(layoutManager instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager=(GridLayoutManager)layoutManager;
                positions=findVisiblePositions(gridLayoutManager);
            }else if(layoutManager instanceof StaggeredGridLayoutManager){
                StaggeredGridLayoutManager staggeredGridLayoutManager=(StaggeredGridLayoutManager)layoutManager;
                positions=findVisiblePositions(staggeredGridLayoutManager);
            }
            if(positions==null||positions.length<2){
                return;
            }
            List<ShortAudioInfo> list = contentsAdapter.getItems();
            // Both ends of the range are inclusive. Positions count the banner header row before the
            // items, and may reach the load-more footer after them.
            int headerCount=contentsAdapter.getHeaderCount();
            // Example with one header row: visible positions [1, 4] map to items 0..3. Header or
            // footer positions, and -1 when nothing is visible, fall outside 0..size-1 and are
            // skipped.
            for (int i=positions[0];i<=positions[1];i++){
                int index=i-headerCount;
                if(index<0||index>=list.size()){
                    continue;
                }
                reportItemExposure(list.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报条目曝光统计
     */
    public final synchronized void reportItemExposure(ShortAudioInfo item) {
        // Synchronized, so reports from this instance are made one at a time.
        ExposureReporter.report(activity2,item);
    }

    /**
     * 获取可视item [start,end]
     */
    public final int[] findVisiblePositions(LinearLayoutManager layoutManager){
        int[] positions=new int[]{
                layoutManager.findFirstVisibleItemPosition(),layoutManager.findLastVisibleItemPosition()
        };
        return positions;
    }
    /**
     * 获取可视item [start,end]
     */
    public final int[] findVisiblePositions(GridLayoutManager layoutManager){
        int[] positions=new int[]{
                layoutManager.findFirstVisibleItemPosition(),layoutManager.findLastVisibleItemPosition()
        };
        return positions;
    }
    /**
     * 获取可视item [start,end]
     */
    public final int[] findVisiblePositions(StaggeredGridLayoutManager layoutManager){
        // A staggered grid gives one first-visible and one last-visible position per span, so the
        // arrays are sized by span count and merged into a single range.
        int[] tmpStart=new int[layoutManager.getSpanCount()];
        int[] tmpEnd=new int[layoutManager.getSpanCount()];
        layoutManager.findFirstVisibleItemPositions(tmpStart);
        layoutManager.findLastVisibleItemPositions(tmpEnd);
        return mergeRange(tmpStart,tmpEnd);
    }
    /**
     * Takes the smallest start and the largest end. For example, starts {2, 3} and ends {5, 4}
     * give [2, 5]. Both arrays must have at least one element. A span reporting -1 pulls the start
     * down to -1, and the caller's index check then skips that position.
     */
    public final int[] mergeRange(int[] startArr,int[] endArr){
        int start=startArr[0];
        int end=endArr[0];
        for (int i = 1; i < startArr.length; i++) {
            if(start>startArr[i]){
                start=startArr[i];
            }
        }
        for (int i = 1; i < endArr.length; i++) {
            if(end<endArr[i]){
                end=endArr[i];
            }
        }
        return new int[]{start,end};
    }

    @Override
    public void onInitData() {
        // The initial load goes through showViewData. loadDataInBackground and onDataReady are
        // this class's hooks that fetch and apply the page.
        LogUtil2.info(tag,"doUpdate load true");
        showViewData(null,"刷新");
    }

    @Override
    public Object loadDataInBackground() {
        // The first load calls getRecommendPage with (true, true), while onRefresh calls it with
        // (true, false).
        return dataSource.getRecommendPage(true,true);
    }

    @Override
    public void onDataReady(Object value) {
        HomeRecommendPageInfo data = (HomeRecommendPageInfo) value;
        // The adapter is filled first, and that also turns on pull-refresh. The banners follow,
        // and pageInfo is stored last, where onDataBound and the refresh callbacks read it.
        onNewData(data);
        setBanners(data);
        pageInfo=data;
    }

    @Override
    public void onDataBound(Object value) {
        // Pull-refresh is enabled only by onNewData, so this test means data has been applied. The
        // page then shows the error view if both banners and items came back empty, and otherwise
        // hides the loading view.
        if(recyclerView.getPullRefreshEnabled()) {
            if (pageInfo.isShowNothing()) {
                showErrorMessage(null, "刷新");
            } else {
                hideLoadingView(null);
            }
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void reportPageEnter() {
        ActionStats.recordDetailed("浏览","进入页面",
                HomeRecommendFragment.class.getSimpleName(),pageStartTime,null,null);
    }
    @Override
    public void reportPageExit() {
        ActionStats.recordDetailed("浏览","退出页面",
                HomeRecommendFragment.class.getSimpleName(),pageStartTime,null,null);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(R.layout.fragment_home_recommend);
    }

    @Override
    public void onEventMainThread(final MessageEvent2 event) {
        super.onEventMainThread(event);
        // Each case casts the event arguments to fixed types: type 1003 expects a long, a boolean
        // and an int. Arguments of any other type throw ClassCastException here.
        switch (event.getType()) {
            case 1003:
                if (contentsAdapter != null) {
                    final long id = (long) event.getFirstArg();
                    final boolean isPlay = (boolean) event.getSecondArg();
                    final int currentTimms = (int) event.getThirdArg();
                    contentsAdapter.updatePraise(id, isPlay, currentTimms);
                }
                break;
            case 1014:
                if (contentsAdapter != null) {
                    final long id = (long) event.getFirstArg();
                    contentsAdapter.removeById(id);
                }
                break;
            case 1006:
                recyclerView.refresh();
                break;
            case 1013:
                prependFollowItem();
                break;
        }
    }
    //将关注的声音追加到推荐列表放到item 0 的位置
    public final void prependFollowItem() {
        // ActivityTask runs doInBackground for the current user's follow page, then onSuccess with
        // its result. Only the first follow item is inserted at index 0 of pageInfo's list.
        // Nothing is deduplicated, so each call adds it again. The whole list is then rebound and
        // scrolled to the top.
        new ActivityTask(activity2,"") {
            @Override
            public Object doInBackground() {
                String userId= String.valueOf(MyInfo.getUid());
                return FollowDataRepository.getInstance().getFollowPage(userId);
            }

            @Override
            public void onSuccess(View v, Object result) {
                if(result!=null) {
                    HomeFollowPageInfo homeFollowPageInfo = (HomeFollowPageInfo) result;
                    if(homeFollowPageInfo!=null){
                        List<ShortAudioInfo> shortAudioInfoList= homeFollowPageInfo.shortAudioInfoList;
                        if(shortAudioInfoList!=null&&shortAudioInfoList.size()>0){
                            if(pageInfo!=null&&pageInfo.shortAudioInfoList!=null){
                                pageInfo.shortAudioInfoList.add(0,shortAudioInfoList.get(0));
                                onNewData(pageInfo);
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 设置banner
     * @param pageInfo
     */
    public final synchronized void setBanners(HomeRecommendPageInfo pageInfo) {
        // The banners are copied into a List of BaseBannerBean, because a List of BannerInfo
        // cannot be passed where showBanners expects the base type.
        List<BaseBannerBean> list = new ArrayList<>(pageInfo.bannerList);
        bannerView.showBanners(list);
    }


    public final void onNewData(HomeRecommendPageInfo pageInfo) {
        contentsAdapter.setItems(pageInfo.shortAudioInfoList);
        // The false flag marks a full replace of the list, where onLoadMore passes true after
        // appending.
        ViewUtils.updateLoadMore(recyclerView,pageInfo.shortAudioInfoList,false);

        recyclerView.setPullRefreshEnabled(true);
    }

    @Override
    public void onRefresh() {
        // compareAndSetReady(false, true) marks a refresh in progress until onPostLoad calls
        // compareAndSetReady(true, false). onComplete only starts a refresh when it wins that same
        // flip, so a tab tap during a running refresh is ignored.
        compareAndSetReady(false, true);
        new BaseLoader(activity2,recyclerView,true) {
            @Override
            public Object doInBackground() {
                return dataSource.getRecommendPage(true,false);
            }

            @Override
            public void onLoaded(Object result) {
                onDataReady(result);
                // Paging restarts after the new first page has been applied.
                pageIndex=1;
            }

            @Override
            public void onPostLoad(Object result) {
                if (pageInfo.isShowNothing()) {
                    showErrorMessage(null, "刷新");
                } else {
                    hideLoadingView(null);
                }
                compareAndSetReady(true, false);
            }
        };
    }

    @Override
    public void onLoadMore() {
        new BaseLoader(activity2,recyclerView,false) {
            @Override
            public Object doInBackground() {
                // pageIndex is bumped inside the background task. The request uses the tms of the
                // current last item plus the new page number, so it reads pageInfo's list, which
                // must not be empty.
                pageIndex++;
                return dataSource.getAudioList(pageInfo.shortAudioInfoList.get(pageInfo.shortAudioInfoList.size()-1).tms,pageIndex,false);
            }
            @Override
            public void onLoaded(Object result) {
                if (!tryLock()) {
                    List<ShortAudioInfo> list = (List<ShortAudioInfo>) result;
                    // New items are appended after the existing ones, and updateLoadMore is told
                    // this was an append.
                    contentsAdapter.addItemsRange(list);
                    ViewUtils.updateLoadMore(recyclerView,list,true);
                }
            }
        };
    }

    /**
     * 切换主页tab触发
     */
    @Override
    public void onComplete() {
        // Ignored until the first data has enabled pull-refresh, and also while another refresh
        // holds the ready flag. Otherwise it starts the list's own refresh, which leads to
        // onRefresh.
        if(recyclerView!=null&&recyclerView.getPullRefreshEnabled()
                &&compareAndSetReady(false,true)){
            recyclerView.refresh();
            LogUtil2.info(tag,"doUpdate onTabClick true");
        }
    }
}
