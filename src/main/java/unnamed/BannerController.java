/*
 * Shows a carousel of BaseBannerBean images inside a RelativeLayout, with one indicator point per
 * banner. The nine-argument constructor converts dp values and calls layoutBanner, which sizes the
 * container from the screen width and aspect ratio; the two-argument constructor only looks up
 * views and sets 5 dp points. Each showBanners call removes the previous pager or single view. It
 * then builds a BannerViewPage for two or more banners, a static clickable image for one, or hides
 * the container for none. Page positions are mapped back to banners modulo the original count
 * before they reach BannerListener.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.R;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.base.BaseBannerBean;
import com.qk.lib.common.view.banner.BannerViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 控制类
 *
 */
public class BannerController {
    /**
     * After showBanners, at most one of singleView and viewPager is set, and both are null when
     * the list was null or empty.
     */
    public View singleView; // banner 只有一张图上的布局
    public BannerViewPage viewPager; // banner viewpager
    public RelativeLayout container; // banner 的父容器 RelativeLayout
    public LinearLayout pointContainer; // Banner点的父 LinearLayout
    public BaseActivity activity;

    public interface BannerListener {
        /**
         * 被选中
         */
        void onBannerSelected(int position);

        /**
         * 被点击
         */
        void onBannerClick(int position, BaseBannerBean data);
    }

    /**
     * Does nothing while bannerId is empty; bannerId is a public field that this class never
     * assigns.
     */
    public void reportClick() {
        if (!TextUtils.isEmpty(this.bannerId)) {
            ActionStats.recordSimple("点击", "点击", "banner", null, this.bannerId);
        }
    }

    public BannerListener listener;
    public String bannerId;
    public String exposureUrl;
    public int itemWidth; // 点的宽度
    public int itemHeight; // 点的高度
    public int pointSpacing; // 点之间的距离
    public int pointBottomMargin; // 点距离底部距离
    /**
     * Width divided by height of the image area; layoutBanner divides the usable width by it.
     */
    public float aspectRatio; // 宽高比

    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    public int screenWidth; // 屏幕宽度
    public int bannerHeight; // banner高度

    public BannerController(BaseActivity act, RelativeLayout bannerContainer, String url, float ratio,
                            Rect padding, int pointWidth, int pointHeight, int spacing, int bottomMargin) {
        this.activity = act;
        this.container = bannerContainer;
        setExposureUrl(url);
        // A ratio of zero or below falls back to 3.45.
        if (ratio > 0.0F) {
            this.aspectRatio = ratio;
        } else {
            this.aspectRatio = 3.450000F;
        }

        // A null padding leaves all four paddings at 0.
        if (padding != null) {
            this.paddingLeft = DensityUtils2.dp2px(padding.left);
            this.paddingTop = DensityUtils2.dp2px(padding.top);
            this.paddingRight = DensityUtils2.dp2px(padding.right);
            this.paddingBottom = DensityUtils2.dp2px(padding.bottom);
        }

        this.itemWidth = DensityUtils2.dp2px(pointWidth);
        this.itemHeight = DensityUtils2.dp2px(pointHeight);
        this.pointSpacing = DensityUtils2.dp2px(spacing);
        this.pointBottomMargin = DensityUtils2.dp2px(bottomMargin);
        // Called last because it reads the padding, ratio and point margin set above.
        layoutBanner();
    }

    public final void layoutBanner() {
        this.container.setVisibility(8);
        this.pointContainer = ((LinearLayout) this.container.findViewById(R.id.v_banner_point));
        ((RelativeLayout.LayoutParams) this.pointContainer.getLayoutParams()).bottomMargin = this.pointBottomMargin;
        // Only top and bottom padding go on the container; left and right padding are applied to
        // each item's fl_image in showBanners.
        this.container.setPadding(0, this.paddingTop, 0, this.paddingBottom);
        this.screenWidth = DensityUtils2.screenWidth;
        // Usable width after side padding, divided by the ratio. For example, a 1080 px screen
        // with no padding and ratio 3.45 gives (int)(1080 / 3.45) = 313; the container height then
        // adds top and bottom padding.
        this.bannerHeight = (int) ((this.screenWidth - this.paddingLeft - this.paddingRight) / this.aspectRatio);
        int bannerTotalHeight = this.bannerHeight + this.paddingTop + this.paddingBottom;
        ViewGroup.LayoutParams containerParams = this.container.getLayoutParams();
        containerParams.height = bannerTotalHeight;
    }

    public void startPlay() {
        if (this.viewPager != null) {
            this.viewPager.startAutoPlay();
        }
    }

    public void stopPlay() {
        if (this.viewPager != null) {
            this.viewPager.stopAutoPlay();
        }
    }

    public void setListener(BannerListener bannerListener) {
        this.listener = bannerListener;
    }

    public void setExposureUrl(String url) {
        this.exposureUrl = url;
    }

    public void reportExposure() {
        if (!(TextUtils.isEmpty(this.exposureUrl))) {
            EventTracker.recordEvent(this.exposureUrl);
        }
    }

    /**
     * Sets no height, padding, ratio or point margin, so those stay 0, and layoutBanner is not
     * called.
     */
    public BannerController(BaseActivity baseActivity, View rootView) {
        this.activity = baseActivity;
        this.container = (RelativeLayout) rootView.findViewById(R.id.v_banner);
        this.container.setVisibility(8);
        this.pointContainer = (LinearLayout) rootView
                .findViewById(R.id.v_banner_point);
        this.itemWidth = DensityUtils2.dp2px(5.0F);
        this.itemHeight = DensityUtils2.dp2px(5.0F);
        this.pointSpacing = DensityUtils2.dp2px(5.0F);
    }

    public void showBanners(List<BaseBannerBean> list) {
        showBanners(list, true);
    }

    public void showBanners(final List<BaseBannerBean> list, boolean useLowPic) {
        // Old views are detached first, so repeated calls do not stack pagers, points or single
        // views.
        if (this.viewPager != null) {
            this.container.removeView(this.viewPager);
            this.pointContainer.removeAllViews();
            this.viewPager = null;
        }

        if (this.singleView != null) {
            this.container.removeView(this.singleView);
            this.singleView = null;
        }

        int listSize = list == null ? 0 : list.size();
        // With exactly two banners, the caller's list is extended in place to A, B, A, B. Four
        // pages exist while listSize stays 2, so the list must accept add.
        if (listSize == 2) {
            list.add(list.get(0));
            list.add(list.get(1));
        }

        final int count = list == null ? 0 : list.size();
        if (count > 1) {
            final List<View> bannerViews = new ArrayList<>();
            // Sized by listSize, so the duplicated pages get no points of their own.
            View[] pointViews = new View[listSize];
            for (int i = 0; i < count; i++) {
                View itemView = View.inflate(this.activity,
                        R.layout.common_banner_item, null);
                SimpleDraweeView imageView = (SimpleDraweeView) itemView
                        .findViewById(R.id.image);
                itemView.findViewById(R.id.fl_image).setPadding(this.paddingLeft, 0, this.paddingRight, 0);
                // With useLowPic and a non-empty getLowPic(), both pic and getLowPic() go to
                // loadImageWithUrls; otherwise only pic loads, through loadBannerImage, or without
                // a placeholder when useLowPic is false.
                if (useLowPic) {
                    if (TextUtils.isEmpty(list.get(i).getLowPic())) {
                        ImageUtils.loadBannerImage(imageView, list.get(i).pic);
                    } else {
                        ImageUtils.loadImageWithUrls(imageView, list.get(i).pic,
                                list.get(i).getLowPic(), 0);
                    }
                } else {
                    ImageUtils.loadImageNoPlaceholder(imageView, list.get(i).pic);
                }
                bannerViews.add(itemView);

                if (i < listSize) {
                    pointViews[i] = new View(this.activity);
                    LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
                    // The last point gets no right margin, so spacing appears only between points.
                    if (i < listSize - 1) {
                        pointParams.rightMargin = this.pointSpacing;
                    }

                    pointContainer.addView(pointViews[i], pointParams);
                }
            }

            // The pager receives the item views, the points, the normal and selected point
            // drawables, and listSize.
            this.viewPager = new BannerViewPage(this.activity, new BannerEventListener() {
                @Override
                public void onPageSelected(int position) {
                    if (BannerController.this.listener != null) {
                        // Maps a page back to its banner: with two banners doubled to four pages,
                        // page 3 gives 3 % 2 = 1.
                        int index = position % listSize;
                        BannerController.this.listener.onBannerSelected(index);
                    }
                }

                @Override
                public void onBannerClicked(int position) {
                    if (BannerController.this.listener != null) {
                        int index = position % listSize;
                        BannerController.this.listener.onBannerClick(index, list.get(index));
                    }
                }
            }, bannerViews, pointViews, R.drawable.common_shape_banner_point_n,
                    R.drawable.common_shape_banner_point_s, false, listSize);
            // Inserted at index 0, so children already in the layout, such as the point container,
            // are drawn above it.
            this.container.addView(this.viewPager, 0,
                    new RelativeLayout.LayoutParams(-1, -1));
            this.container.setVisibility(0);
            this.viewPager.startAutoPlay();
        } else if (count == 1) {
            this.singleView = View.inflate(this.activity,
                    R.layout.common_banner_item, null);
            this.singleView.findViewById(R.id.fl_image).setPadding(this.paddingLeft, 0, this.paddingRight, 0);
            SimpleDraweeView imageView = (SimpleDraweeView) this.singleView
                    .findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.container.addView(this.singleView, new RelativeLayout.LayoutParams(-1,
                    -1));
            ImageUtils.loadBannerImage(imageView, list.get(0).pic);

            if (useLowPic) {
                if (TextUtils.isEmpty(list.get(0).getLowPic())) {
                    ImageUtils.loadBannerImage(imageView, list.get(0).pic);
                } else {
                    ImageUtils.loadImageWithUrls(imageView, list.get(0).pic,
                            list.get(0).getLowPic(), 0);
                }
            } else {
                ImageUtils.loadImageNoPlaceholder(imageView, list.get(0).pic);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BannerController.this.listener != null) {
                        BannerController.this.listener.onBannerClick(0, list.get(0));
                    }
                }
            });
            this.container.setVisibility(0);
        } else {
            // A null or empty list only hides the container; the old views were already removed
            // above.
            this.container.setVisibility(8);
        }
    }

}
