/*
 * Binds a vertical feed of short audio posts, one screen-filling page per item: scaled pictures,
 * subtitles, playback time and progress bar, a description, and like, comment, share and follow
 * controls. The full bind sizes each row from the screen and the picture ratio. It then either
 * overlays animated subtitles on one picture or puts all pictures in a banner with plain
 * subtitles. Later changes arrive as integer payloads 1 to 7 that update only matching views;
 * loadItemState fetches server state after each full bind and issues them. Single taps wait 400 ms
 * so a double-tap like can cancel them.
 */
package com.qk.right.module.community;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.base.BaseBannerBean;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewHolder;
import com.qk.right.R;
import com.qk.right.info.ImageInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.typeape.view.TypeApeView;
import com.qk.right.view.LikeLayout.LikeLayout;
import com.qk.right.view.ShadowImageView;
import com.qk.lib.common.view.StrokeTextView;
import com.qk.right.view.expandabletextview.ExpandableTextView;
import com.qk.right.view.likebutton.LikeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTask;
import unnamed.Segment;
import unnamed.CollectionUtils;
import unnamed.ActivityHelper;
import unnamed.NavigationHelper;
import unnamed.BannerController;
import unnamed.AppActions;
import unnamed.ShareCallback;
import unnamed.DensityUtils2;
import unnamed.ImageUtils;
import unnamed.EventTracker;
import unnamed.WorkDataRepository;
import unnamed.DoubleTapListener;
import unnamed.ShareHelper3;
import unnamed.SubtitleUtils;

public class ShortAudioAdapter extends RecyclerViewAdapter<ShortAudioInfo> {
    /**
     * Receives comment-count taps. It must be set through setCommentListener before a non-preview
     * row's comment count is tapped, because the click handler calls it directly.
     */
    public CommentListener commentListener;
    /**
     * Set by the double-tap like handler, then read and reset by the delayed onItemClick runnable,
     * so a double tap does not also run the single-tap action.
     */
    public boolean clickBlocked = false;
    /**
     * Time of the last accepted onItemClick, used to drop taps that come within 1000 ms.
     */
    public long lastClickTime = 0;
    /**
     * 1 marks the feed as recommended: like events then report recommend as true. The value is
     * also passed to the share dialog.
     */
    public int recommend = 0;

    /**
     * Reused by hitTest for every check instead of allocating a Rect per touch.
     */
    public Rect hitRect = null;

    public ShortAudioAdapter(BaseActivity activity) {
        super(activity);
    }

    public ShortAudioAdapter(BaseActivity activity, int recommend) {
        super(activity);
        this.recommend = recommend;
    }

    /**
     * Created on the thread that builds the adapter; that thread's looper runs the delayed
     * onItemClick work.
     */
    public Handler handler = new Handler();
    /**
     * Full bind: sizes the picture and action areas, sets up subtitles and pictures, audio
     * progress and the play icon, then the social controls for non-preview posts. All listeners
     * capture this bind's position and item.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ShortAudioInfo item = getItem(position);
        //用户信息
        holder.setText2(R.id.avatar, item.head);
        holder.setText3(R.id.name, item.name);
        holder.findView(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.reportEventWithParam("click_details_user_head", "uid", String.valueOf(item.uid));
                NavigationHelper.openUserPage(activity, item.uid);
            }
        });
        SimpleDraweeView view = holder.findView(R.id.item_content_layout_audio_iv);
        StrokeTextView strokeTextView = holder.findView(R.id.subtitle_tv);
        TextView durTv = holder.findView(R.id.tv_page_number);
        if (!CollectionUtils.isEmpty(item.imageList)) {
            // ratio is used as width over height, so the picture height is screen width divided by
            // it. For example, a 1080 px wide screen and ratio 0.75 give ph 1440.
            float ratio = DensityUtils2.getImageRatio(item.imageList.get(0).getSmallUrl());
            int sw = DensityUtils2.getScreenWidth(activity);
            float sh = DensityUtils2.getScreenHeight(activity);
            float sbh = ActivityHelper.getStatusBarHeight((Context) activity);
            float curNav = DensityUtils2.getNavigationBarHeight(activity);
            int ph = (int) (sw / ratio);

            // Both containers are forced to the computed picture height.
            holder.findView(R.id.banner_bottom_ll).getLayoutParams().height =  ph;
            holder.findView(R.id.item_content_ll).getLayoutParams().height = ph;

            Log.i("shortaudio", "onBindViewHolder sh:" + sh + "curnav" + curNav + " sw:" + sw + " sbh:" + sbh+ " ph:" + ph + " " + ratio);

            FrameLayout.LayoutParams bannerLayoutParams = (FrameLayout.LayoutParams) holder.findView(R.id.item_content_layout_audio).getLayoutParams();
            // Free height is the screen minus status bar, picture and navigation bar; wider
            // pictures get a larger share of it as top margin. Example: height 2340, status bar
            // 80, navigation 130 and ph 1440 leave 690; ratio 0.75 takes 0.3262 of it, a margin of
            // 225. A ratio of 0 or less falls to the last branch.
            if (ratio > 0 && ratio < 0.85) {
                bannerLayoutParams.topMargin = (int) ((sh - sbh - ph - curNav)*0.3262032f);
            } else if (ratio >= 0.85 && ratio <= 1.1d) {
                bannerLayoutParams.topMargin = (int) ((sh - sbh - ph - curNav)*0.34558824f);
            } else {
                bannerLayoutParams.topMargin = (int) ((sh - sbh - ph - curNav)*0.40871936f);
            }
            // The computed margin is also saved on the item.
            item.topMargin = bannerLayoutParams.topMargin;
            Log.i("shortaudio", "onBindViewHolder bannerLayoutParams.topMargin " + bannerLayoutParams.topMargin);

            //評論，贊，分享
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.findView(R.id.actions_bottom).getLayoutParams();
            // The bottom gap is 15 dp, or 30 dp when the post has more than one picture.
            int bottomHeight = DensityUtils2.dp2px(15);
            List<ImageInfo> lis = item.imageList;
            if (lis != null && lis.size() > 1) {
                bottomHeight += DensityUtils2.dp2px(15);
            }

            // The action area gets whatever height is left. Continuing the example at 3 px per dp:
            // 690 - 225 - 45 = 420. bindLikeAndComment later reads this height for the description
            // limit, so this sizing has to come first.
            layoutParams.height = (int) (sh - sbh - curNav - ph - bannerLayoutParams.topMargin - bottomHeight);
            Log.i("shortaudio", "onBindViewHolder layoutParams.height " + layoutParams.height);

            TypeApeView typeApeView = holder.findView(R.id.typeape_show_dynamic_subtitle);

            ShadowImageView shadowImageView = holder.findView(R.id.shadowimageview_play);
            // With subtitle effect info the post shows one picture with animated subtitles;
            // without it, all pictures go into a banner with plain outlined subtitles.
            if (item.subTitleEffectInfo != null) {
                typeApeView.getLayoutParams().height = ph;
                //字幕动画form 数据
                List<Segment> segmentList = new ArrayList<>();

                // Each subtitle becomes a segment with its text, begin time and duration, kept in
                // list order.
                if (!CollectionUtils.isEmpty(item.subtitleList)) {
                    for (int i = 0; i < item.subtitleList.size(); i++) {
                        ShortAudioInfo.SubTitle tmp = item.subtitleList.get(i);
                        segmentList.add(Segment.create(tmp.subtitleText, tmp.beginTime, tmp.durTime));
                    }
                }
                typeApeView.setHasBg(true);
                typeApeView.setData(segmentList, item.subTitleEffectInfo);
                // Starts the animation at time 0; bindAudioProgress later seeks it to the play
                // position.
                typeApeView.seekTo(0);
                typeApeView.setVisibility(View.VISIBLE);
                // Only one subtitle layer is visible at a time; the other stays invisible.
                strokeTextView.setVisibility(View.INVISIBLE);

                shadowImageView.getLayoutParams().height = ph;
                shadowImageView.setVisibility(View.VISIBLE);
                // Only the first picture is shown in this mode, with a blurred copy of it behind
                // as the background.
                ImageUtils.loadImage(shadowImageView, item.imageList.get(0).getUrl());
                shadowImageView.setCenterImgShow(true);

                shadowImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(position);
                    }
                });
                if (item.imageList.size() > 0) {
                    ImageUtils.blurImage(view, item.imageList.get(0).getSmallUrl(), 3, 20, activity);
                }
            } else {
                if (item.extInfo != null) {
                    if (!TextUtils.isEmpty(item.extInfo.fontColor)) {
                        strokeTextView.setNewTextColor(item.extInfo.fontColor);
                    }
                    if (!TextUtils.isEmpty(item.extInfo.strokeColor)) {
                        strokeTextView.setBorderColor(item.extInfo.strokeColor);
                    }
                    if (!TextUtils.isEmpty(item.extInfo.fontName)) {
                        strokeTextView.setTypeface(SubtitleUtils.getTypeface(item.extInfo.fontName));
                    }
                }
                // Clears any subtitle left from a recycled row; bindAudioProgress fills it in once
                // playback has a position.
                strokeTextView.setText("");
                strokeTextView.setVisibility(View.VISIBLE);
                typeApeView.setVisibility(View.INVISIBLE);
                shadowImageView.setVisibility(View.INVISIBLE);

                // The banner gets every picture with its full and small URL. imageList is
                // non-empty here because of the outer check.
                BannerController bannerController = holder.getHelper(R.id.short_audio_banner);
                List<BaseBannerBean> bannerBeansList = new ArrayList<>();
                bannerBeansList.clear();
                for (ImageInfo bean : item.imageList) {
                    BaseBannerBean baseBannerBean = new BaseBannerBean();
                    baseBannerBean.setPic(bean.getUrl());
                    baseBannerBean.setLowPic(bean.getSmallUrl() + "");
                    bannerBeansList.add(baseBannerBean);
                }
                bannerController.showBanners(bannerBeansList, true);
                ImageUtils.blurImage(view, item.imageList.get(0).getSmallUrl(), 3, 15, activity);

                // The page counter starts at 1 of the picture count, for example 1/3.
                String tmpDur = "1" + "/" + item.imageList.size();
                durTv.setText(tmpDur);
                bannerController.setListener(new BannerController.BannerListener() {
                    @Override
                    public void onBannerClick(int bannerPosition, BaseBannerBean baseBannerBean) {
                        onItemClick(position);
                    }

                    @Override
                    public void onBannerSelected(int showPosition) {

                        // showPosition is zero-based, and the addition runs before the string
                        // join, so the second of three pictures shows 2/3.
                        durTv.setText(showPosition + 1 + "/" + item.imageList.size());

                        // The background blur follows the selected picture, with a bounds check on
                        // the index.
                        if (item.imageList.size() > showPosition) {
                            ImageUtils.blurImage(view, item.imageList.get(showPosition).getSmallUrl(), 3, 20, activity);
                        }
                    }
                });
            }
        }

        //音频相关信息
        View audioTimebg = holder.findView(R.id.item_content_layout_audio_time_ll);
        View audioBg = holder.findView(R.id.item_audio_bg);
        TextView audioDur = holder.findView(R.id.tv_audio_time);
        // Posts without an audio URL hide the time label and progress bar. Other posts render the
        // current progress right away; any error is only printed.
        if (TextUtils.isEmpty(item.audioUrl)) {
            audioTimebg.setVisibility(View.GONE);
            audioBg.setVisibility(View.GONE);
        } else {
            try {
                bindAudioProgress(audioDur, holder.findView(R.id.typeape_show_dynamic_subtitle),
                        strokeTextView, item, audioBg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping the time area calls dispatchItemRangeChange directly, without the one-second
        // throttle or the 400 ms delay of onItemClick.
        audioTimebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItemRangeChange(position, 1);
            }
        });


        //状态
        if (item.playState == 1) {
            // playState 1 shows the cancel icon and anything else the play icon, the same icons
            // payloads 1 and 3 set.
            ImageUtils.setImageResId(holder.findView(R.id.item_content_layout_audio_center_iv), R.mipmap.short_audio_cancel_icon);
        } else {
            ImageUtils.setImageResOrBitmap(holder.findView(R.id.item_content_layout_audio_center_iv), R.mipmap.short_audio_play_icon);
        }

        // Preview posts hide like, comment, share and follow and skip the server refresh. Other
        // posts bind those controls, then loadItemState fetches fresh follow, like and comment
        // state.
        if (item.isPreview) {
            //评论  点赞  分享
            holder.findView(R.id.like_comment_share_layout).setVisibility(View.GONE);
            holder.findView(R.id.follow_button).setVisibility(View.GONE);
        } else {
            //评论  点赞  分享
            bindLikeAndComment(activity, this, holder, item, position);
            holder.setText3(R.id.comment_count, AppActions.formatCommentCount(item.commentNum));
            holder.findView(R.id.comment_count).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comment taps hand the author uid, post id and commentId to commentListener.
                    commentListener.onCommentClick(item.uid, item.id, item.commentId);
                    EventTracker.reportEventWithParam("click_details_comment", "content_id", String.valueOf(item.id));
                }
            });
            holder.findView(R.id.share_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.reportEventWithParam("click_details_share_button", "content_id", String.valueOf(item.id));
                    // The share callback does nothing with its result.
                    ShareCallback shareCallback = new ShareCallback() {
                        @Override
                        public void onResult(int type, int subType) {
                        }
                    };
                    BaseActivity act = activity;
                    ShareHelper3.createShareDialog(act, shareCallback, recommend, item.id, item.shareInfo).show();
                }
            });
            //关注
            bindFollowButton(activity, this, holder, item);

            //更新状态
            loadItemState(position);
        }

    }

    /**
     * Writes the mm:ss played and total time, scales the progress bar and moves subtitles to the
     * play position. It runs on full bind and for payload 2; any exception is printed and the
     * views keep their previous state.
     */
    public final void bindAudioProgress(TextView audioDur, TypeApeView typeApeView,
                                   TextView subTitle, ShortAudioInfo item, View audioBg) {
        try {
            // playMilliseconds of 0 or less means playback has not started, so it shows zero
            // played time and an empty bar.
            if (item.playMilliseconds <= 0) {
                //初始化第一次
                int dur = item.audioDur;
                // The total is rounded up to whole seconds: 65300 ms becomes 66000, shown as
                // 00:00/01:06.
                if (item.audioDur % 1000 != 0) {
                    //校准 向上取整到整秒
                    dur = dur + (1000 - dur % 1000);
                }
                audioDur.setText(String.format("00:00/%02d:%02d", dur / 1000 / 60, (dur / 1000 % 60)));
                audioBg.setScaleX(0);
            } else {
                int audioDurTime = item.audioDur;
                int curProcessTime = item.playMilliseconds;
                if (item.audioDur % 1000 != 0) {
                    //校准 向上取整到整秒
                    audioDurTime = audioDurTime + (1000 - audioDurTime % 1000);
                    // Within 100 ms of the true end, the played time snaps to the rounded total.
                    // So 65250 of 65300 shows 01:06/01:06 rather than 01:05/01:06.
                    if (Math.abs(item.playMilliseconds - item.audioDur) < 100) {
                        curProcessTime = audioDurTime;
                    }
                }
                audioDur.setText(String.format("%02d:%02d/%02d:%02d", curProcessTime / 1000 / 60, (curProcessTime / 1000 % 60), audioDurTime / 1000 / 60, (audioDurTime / 1000 % 60)));
                // The pivot at the left edge makes the bar grow rightward. Scale is the played
                // fraction, for example 33000 of 66000 gives 0.5; a zero total gives 0.
                audioBg.setPivotX(0f);
                audioBg.setScaleX(audioDurTime > 0 ? (float) curProcessTime / audioDurTime : 0f);
               if (item.subTitleEffectInfo != null) {
                    // Animated subtitles are driven only by seeking to the current time.
                    typeApeView.seekTo(curProcessTime);
                } else {
                    if (item.subtitleList != null && item.subtitleList.size() > 0) {
                        String curSubTitle = subTitle.getText().toString();
                        String curSubTitleTmp = "";
                        // i is advanced inside the nextTime expression. Each subtitle shows from
                        // its begin time until 1 second after it ends or until the next one
                        // begins, whichever is earlier, and the first match wins. Example: A
                        // begins at 0 for 2000 ms and B begins at 2500, so A covers 0 to 2500; at
                        // 2500 A still shows, at 2600 B does.
                        for (int i = 0; i < item.subtitleList.size(); ) {
                            ShortAudioInfo.SubTitle tmp = item.subtitleList.get(i);
                            long endTime = tmp.beginTime + tmp.durTime + 1 * 1000;
                            long nextTime = ++i >= item.subtitleList.size() ? tmp.beginTime + tmp.durTime + 1 * 1000 : item.subtitleList.get(i).beginTime;
                            if (curProcessTime >= tmp.beginTime && curProcessTime <= Math.min(endTime, nextTime)) {
                                //--显示
                                curSubTitleTmp = tmp.subtitleText;
                                break;
                            }
                        }
                        // The text is set only when it differs, and it becomes empty when no
                        // subtitle covers the current time.
                        if (TextUtils.isEmpty(curSubTitle)) {
                            subTitle.setText(curSubTitleTmp);
                        } else if (!curSubTitle.equals(curSubTitleTmp)) {
                            subTitle.setText(curSubTitleTmp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single tap on the picture area. Taps within 1000 ms of the last accepted one are dropped,
     * and an accepted tap waits 400 ms. If a double-tap like sets clickBlocked during that wait,
     * the runnable skips reporting and dispatching; it resets the flag either way.
     */
    public final void onItemClick(int position) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return;
        }
        lastClickTime = time;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!clickBlocked) {
                    // position was captured when the row was bound, so getItem reads whatever item
                    // sits at that index when the delay ends.
                    ShortAudioInfo info = getItem(position);
                    int type = info.playState == 1 ? 2 : 1;
                    EventTracker.reportEventWithParam("click_details_audio_other_area", "type", String.valueOf(type));
                    dispatchItemRangeChange(position, 1);
                }
                clickBlocked = false;
            }
        }, 400);

    }

    /**
     * Triggers the same path as tapping the comment count, including the commentListener call.
     */
    public void performCommentClick(RecyclerViewHolder holder) {
        if (holder.findView(R.id.comment_count) != null) {
            holder.findView(R.id.comment_count).performClick();
        }
    }

    /**
     * Tests whether a raw screen point falls on a view by turning the view's drawing rect into
     * screen coordinates.
     */
    public final boolean hitTest(View view, int x, int y) {
        if (hitRect == null) {
            hitRect = new Rect();
        }
        // The drawing rect carries the view's size. left and top are then replaced by its screen
        // position, with top shifted up by DensityUtils2.statusBarHeight, and right and bottom are
        // offset by that position. Example: a 200 x 100 unscrolled view at screen 40, 1800 gives
        // left 40, right 240, bottom 1900.
        view.getDrawingRect(hitRect);
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        hitRect.left = l[0];
        hitRect.top = l[1] - DensityUtils2.statusBarHeight;
        hitRect.right += l[0];
        hitRect.bottom += l[1];
        return hitRect.contains(x, y);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // Without payloads this falls back to the full bind. Otherwise only the first payload is
        // read, and it must be an Integer.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ShortAudioInfo item = getItem(position);
            int payload = (Integer) payloads.get(0);
            switch (payload) {
                // Payload 1 shows the cancel icon, hides the pulse icon, and starts banner
                // auto-play when there is more than one picture.
                case 1:
                    ImageUtils.setImageResId(holder.findView(R.id.item_content_layout_audio_center_iv),
                            R.mipmap.short_audio_cancel_icon);

                    holder.findView(R.id.item_content_layout_audio_anim_iv).setVisibility(View.GONE);
                    if (item.imageList != null && item.imageList.size() > 1) {
                        BannerController banner = holder.getHelper(R.id.short_audio_banner);
                        banner.startPlay();
                    }
                    break;
                // Payload 2 is a progress tick, rendered by bindAudioProgress.
                case 2:
                    try {
                        TextView audioDur = holder.findView(R.id.tv_audio_time);
                        View audioBg = holder.findView(R.id.item_audio_bg);

                        bindAudioProgress(audioDur, holder.findView(R.id.typeape_show_dynamic_subtitle),
                                holder.findView(R.id.subtitle_tv), item, audioBg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Payload 3 shows the play icon, stops the banner, and pulses the overlay icon
                // from scale 1 to 1.8 and back over 250 ms.
                case 3:
                    ImageUtils.setImageResOrBitmap(holder.findView(R.id.item_content_layout_audio_center_iv),
                            R.mipmap.short_audio_play_icon);

                    if (item.imageList != null && item.imageList.size() > 1) {
                        BannerController banner = holder.getHelper(R.id.short_audio_banner);
                        banner.stopPlay();
                    }

                    ImageView imageView = holder.findView(R.id.item_content_layout_audio_anim_iv);
                    AnimatorSet animSet = new AnimatorSet();
                    ObjectAnimator x1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1F, 1.8F, 1F).setDuration(250);
                    ObjectAnimator y2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1F, 1.8F, 1F).setDuration(250);
                    animSet.playTogether(x1, y2);
                    animSet.setInterpolator(new LinearInterpolator());
                    imageView.setVisibility(View.VISIBLE);
                    animSet.start();
                    break;
                // Payload 4 collapses the description.
                case 4:
                    ExpandableTextView des = holder.findView(R.id.long_des);
                    des.collapse();
                    break;
                // Payload 5, sent by LikeRequestTask and loadItemState, refreshes the like count,
                // its selection and the button state.
                case 5:
                    TextView praise = holder.findView(R.id.tv_like);
                    praise.setText(AppActions.formatLikeCount(item.praiseNum));
                    praise.setSelected(item.isPraise);
                    LikeButton button = holder.findView(R.id.like_button);
                    button.setLiked(item.isPraise);
                    break;
                // Payload 6 refreshes the comment count.
                case 6:
                    holder.setText3(R.id.comment_count, AppActions.formatCommentCount(item.commentNum));
                    break;

                // Payload 7 repeats bindFollowButton's display rules without replacing the click
                // listener.
                case 7:
                    TextView followButton = holder.findView(R.id.follow_button);
                    if (item.uid == MyInfo.getUid()) {
                        followButton.setVisibility(View.GONE);
                    } else {
                        followButton.setText(item.followState == 1 ? "关注" : "已关注");
                        followButton.setSelected(item.followState == 2);
                        followButton.setVisibility(item.followState == 1 ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Left empty; all binding happens in the onBindViewHolder overrides.
     */
    @Override
    public void convert(RecyclerViewHolder holder, ShortAudioInfo item, final int position) {

    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getItemType(int position, ShortAudioInfo item) {
        return R.layout.item_content_audio_view;
    }

    //更新关注状态
    public void updateFollowState(long uid, int followState) {
        // Applies the state to every post by this author, not just the first, and refreshes the
        // whole list only when at least one matched.
        boolean modified = false;
        for (ShortAudioInfo info : getItems()) {
            if (info.uid == uid) {
                info.followState = followState;
                modified = true;
            }
        }
        if (modified) {
            notifyDataSetChanged();
        }
    }

    /**
     * The button is hidden on the user's own posts. State 1 shows the follow text and the button;
     * any other state hides it, and only state 2 marks it selected.
     */
    public final void bindFollowButton(BaseActivity activity, ShortAudioAdapter adapter,
                                  RecyclerViewHolder holder, final ShortAudioInfo info) {
        final TextView followButton = holder.findView(R.id.follow_button);
        if (info.uid == MyInfo.getUid()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setText(info.followState == 1 ? "关注" : "已关注");
            followButton.setSelected(info.followState == 2);
            followButton.setVisibility(info.followState == 1 ? View.VISIBLE : View.GONE);

            // A new listener per bind holds this row's item and button for the login and follow
            // callbacks.
            followButton.setOnClickListener(new FollowClickListener(this, activity, info, followButton));
        }
    }



    /**
     * Receives the author uid, post id and the post's commentId when a comment count is tapped.
     */
    public interface CommentListener {
        void onCommentClick(long uid, long id, long commentId);
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Binds the like count and button, double-tap liking and the expandable description; a null
     * holder leaves everything unchanged.
     */
    public void bindLikeAndComment(BaseActivity activity, RecyclerViewAdapter adapter,
                                    RecyclerViewHolder holder, final ShortAudioInfo info, final int position) {
        if (holder == null) {
            return;
        }
        TextView likeCount = holder.itemView.findViewById(R.id.tv_like);
        likeCount.setText(AppActions.formatLikeCount(info.praiseNum));
        likeCount.setSelected(info.isPraise);

        final LikeButton likeButton = holder.itemView.findViewById(R.id.like_button);
        likeButton.setLiked(info.isPraise);
        // Passing the adapter lets LikeRequestTask refresh this position through payload 5.
        likeButton.setOnClickListener(new LikeClickListener(this, info, activity, likeButton, adapter, position, likeCount));


        final LikeLayout likeLayout = holder.findView(R.id.like_layout);
        likeLayout.setOnTouchListener(new DoubleTapListener(new DoubleTapListener.Callback() {

            @Override
            public void onDoubleTap(float rawX, float rawY) {
                // Double taps count only outside the action column, the avatar and the follow
                // button. They show the heart at the touch point and report a type taken before
                // the like, so 2 means the post was already liked.
                if (!hitTest(holder.findView(R.id.like_comment_share_layout), (int) rawX, (int) rawY) &&
                        !hitTest(holder.findView(R.id.avatar), (int) rawX, (int) rawY) &&
                        !hitTest(holder.findView(R.id.follow_button), (int) rawX, (int) rawY)) {
                    likeLayout.showLikeAnimation(rawX, rawY);
                    int type = info.isPraise ? 2 : 1;
                    Map<String, String> params = new HashMap<>();
                    params.put("content_id", String.valueOf(info.id));
                    params.put("type", String.valueOf(type));
                    if (recommend == 1) {
                        params.put("recommend", "true");
                    } else {
                        params.put("recommend", "false");
                    }
                    EventTracker.reportEventWithParams("click_details_like_double", params);
                    // A double tap only ever likes. It clicks the button only when the post is not
                    // liked yet, which runs the usual login check and request.
                    if (!likeButton.isLiked()) {
                        likeButton.performClick();
                    }
                    // Tells a pending onItemClick runnable to skip its single-tap action.
                    ShortAudioAdapter.this.clickBlocked = true;
                }
            }

            @Override
            public void onSingleTap(float rawX, float rawY) {

            }
        }));


        final View opening = holder.findView(R.id.open_ll);
        opening.setVisibility(View.GONE);
        final ExpandableTextView des = holder.findView(R.id.long_des);
        // Text width is screen width minus 30 dp, and its height limit is the action area height
        // from the full bind minus 50 dp.
        int maxw = DensityUtils2.getScreenWidth(activity) - DensityUtils2.dp2px(30);
        des.initWidth(maxw);
        int height = ((FrameLayout.LayoutParams)holder.findView(R.id.actions_bottom).getLayoutParams()).height - DensityUtils2.dp2px(50);
        des.setLimitHeight(height);
        des.setHasAnimation(false);
        des.setCloseInNewLine(true);
        des.setOpenSuffixColor(0xffe5e5e5);
        des.setCloseSuffixColor(0xffe5e5e5);
        des.setOriginalText(info.des + "");
        // Expanding grows the action area by the new text height and shows the overlay; collapsing
        // shrinks it by the reported height and hides the overlay. Tapping the overlay toggles the
        // text.
        des.setOpenAndCloseCallback(new ExpandableTextView.OpenAndCloseCallback() {
            @Override
            public void onClose(int oldHeight) {
                //收起
                EventTracker.recordEvent("click_details_fold");
                opening.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.findView(R.id.actions_bottom).getLayoutParams();
                layoutParams.height -= oldHeight;
            }

            @Override
            public void onOpen(int newHeight) {
                EventTracker.recordEvent("click_details_open");
                //展开
                opening.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.findView(R.id.actions_bottom).getLayoutParams();
                layoutParams.height += newHeight;
            }
        });

        //将点击事件传递给文本
        opening.setOnClickListener(view -> des.toggle());
    }

    public void updateCommentNum(long id, int commentNum) {
        // Stops at the first post with this id and refreshes the list only on a match.
        boolean modified = false;
        for (ShortAudioInfo info : getItems()) {
            if (info.id == id) {
                info.commentNum = commentNum;
                modified = true;
                break;
            }
        }
        if (modified) {
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches one post's detail in the background when the position is in range. It copies back
     * only the fields that changed, each with its own payload.
     */
    public void loadItemState(int position) {
        if (position < items.size()) {
            final ShortAudioInfo target = items.get(position);
            new ActivityTask(activity, false) {
                @Override
                public Object doInBackground() {
                    return WorkDataRepository.getInstance().getAudioDetail(target.id, 4);
                }

                @Override
                public void onSuccess(View view, Object result) {
                    if (result != null) {
                        ShortAudioInfo remote = (ShortAudioInfo) result;
                        // A result for a different post id is ignored.
                        if (remote.id == target.id) {
                            //检测到关注状态变化
                            if (target.followState != remote.followState) {
                                target.followState = remote.followState;
                                notifyItemChanged(position, 7);
                            }

                            // The like count is copied only when the liked flag differs, so a
                            // changed count on its own does not refresh the row.
                            if (target.isPraise != remote.isPraise) {
                                target.isPraise = remote.isPraise;
                                target.praiseNum = remote.praiseNum;
                                notifyItemChanged(position, 5);
                            }

                            if (target.commentNum != remote.commentNum) {
                                target.commentNum = remote.commentNum;
                                notifyItemChanged(position, 6);
                            }

                        }
                    }
                }

                @Override
                public void onComplete(View view, Object result) {
                }
            };
        }

    }
}
