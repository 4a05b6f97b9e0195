/*
 * Sets up a shared title bar and a shared loading, empty and error panel by looking up fixed view
 * ids under a given root and changing their text, images, visibility and click handlers.
 * setupTitleBar fills in the title and back button, then passes topRight to setupTopRight.
 * setupTopRight shows an image button or a text button depending on the runtime type of topRight,
 * or hides both when it is null. The panel methods all act on the same three children (iv_loading,
 * tv_loading, tv_loading_retry) plus the group itself. Each show method resets the children it
 * uses and ends with the group visible, and hideLoading hides the group, with or without a fade,
 * and clears the image.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.lib.common.R;

public class ViewStateHelper {
    public static void setupTitleBar(View view, final TitleBarListener listener, String backBtn, String title, Object topRight) {
        if (view == null) {
            // A missing title bar only produces a toast in debug builds; otherwise the method
            // returns silently.
            if(DebugFlags.debug) ToastUtil.show("no " + "view_title");
            return;
        }

        // A null or empty title leaves the title view as it already was.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            if (titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // A null backBtn skips the back button entirely. An empty string shows the icon-only
        // v_back view. Non-empty text goes into tv_back, so "Cancel" shows a text button reading
        // Cancel.
        if (backBtn != null) {
            View btn = null;
            if (!TextUtils.isEmpty(backBtn)) {
                TextView backBtnView = (TextView) view.findViewById(R.id.tv_back);
                if (backBtnView != null) {
                    backBtnView.setText(backBtn);
                    btn = backBtnView;
                }
            } else {
                btn = view.findViewById(R.id.v_back);
            }

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                if (listener != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // What the false argument means is decided by the listener's
                            // implementation.
                            listener.onBack(false);
                        }
                    });
                }
            }
        }

        setupTopRight(view, listener, topRight);

    }

    /**
     * An Integer above 0 sets the image on btn_top_right, and a non-empty String sets the text of
     * tv_top_right. Any other type, a non-positive id or an empty string shows nothing and leaves
     * both buttons as they were. Only null hides both.
     */
    public static void setupTopRight(View view, final TitleBarListener listener, Object topRight) {
        if (topRight != null) {
            View btn = null;
            if (topRight instanceof Integer) {
                int resId = (Integer) topRight;
                if (resId > 0) {
                    btn = view.findViewById(R.id.btn_top_right);
                    // The layout must define btn_top_right as an ImageButton, or this cast throws
                    // ClassCastException.
                    if (btn != null) {
                        ((ImageButton) btn).setImageResource(resId);
                    }
                }

            } else if (topRight instanceof String) {
                String changeText = (String) topRight;
                if (!TextUtils.isEmpty(changeText)) {
                    btn = view.findViewById(R.id.tv_top_right);
                    if (btn != null) {
                        ((TextView) btn).setText(changeText);
                    }
                }
            }

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                // With a null listener the button is shown but keeps whatever click handler it
                // already had.
                if (listener != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickTopRight(v);
                        }
                    });
                }
            }

        } else {
            View btn = view.findViewById(R.id.btn_top_right);
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
            btn = view.findViewById(R.id.tv_top_right);
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides both top-right variants, the same as setupTopRight with a null topRight.
     */
    public static void hideTopRight(View view) {
        View btn = view.findViewById(R.id.btn_top_right);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
        btn = view.findViewById(R.id.tv_top_right);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }

    public static void styleTopRightButton(Context context, boolean isStyle4PublicFeed, View view, int btnDrawableId){
        // 0 means no background drawable, and the layout is left untouched.
        if (btnDrawableId == 0)
            return;
        TextView btn = view.findViewById(R.id.tv_top_right);
        if (null != btn){
            btn.setBackgroundResource(btnDrawableId);
            // tv_top_right must sit in a RelativeLayout, or this cast throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();

            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.bottomMargin = DensityUtils2.dp2px(7.0F);
            layoutParams.topMargin = DensityUtils2.dp2px(7.0F);
            btn.setLayoutParams(layoutParams);

            btn.setPadding(DisplayUtil.dip2px(context,15F), DisplayUtil.dip2px(context,0F), DisplayUtil.dip2px(context,15F), DisplayUtil.dip2px(context,0F));

            // Both styles use 14sp text. Only the right margin differs: 5dp for the public-feed
            // style and 15dp otherwise.
            if (isStyle4PublicFeed){
                btn.setTextSize(14F);
                layoutParams.rightMargin = DisplayUtil.dip2px(context,5F);
            } else {
                btn.setTextSize(14F);
                layoutParams.rightMargin = DisplayUtil.dip2px(context,15F);
            }
        }
    }

    public static void showLoading(View loadingGroup) {
        // Stops any fade that hideLoading left running before the panel is shown again.
        loadingGroup.clearAnimation();
        ImageView loading = (ImageView) loadingGroup.findViewById(R.id.iv_loading);
        ImageUtils.setImageResId(loading, R.drawable.common_anim_page_loading);
        loading.setVisibility(View.VISIBLE);

        loadingGroup.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        loadingGroup.findViewById(R.id.tv_loading_retry).setVisibility(View.GONE);

        // Removes any click handler set on the group by an earlier state.
        loadingGroup.setOnClickListener(null);

        loadingGroup.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(final View loadingGroup, boolean withAnim) {
        final ImageView loading = (ImageView) loadingGroup.findViewById(R.id.iv_loading);
        // The fade runs alpha 1 to 0 over 300 ms at a linear rate. The group becomes GONE and the
        // image is cleared only when the fade ends; without the animation both happen at once.
        if (withAnim) {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(300);
            aa.setInterpolator(new LinearInterpolator());
            aa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Any exception from hiding or clearing is printed and swallowed, so nothing
                    // is thrown out of the animation callback.
                    try {
                        loadingGroup.setVisibility(View.GONE);

                        ImageUtils.clearImage(loading);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadingGroup.startAnimation(aa);
        } else {
            loadingGroup.setVisibility(View.GONE);

            ImageUtils.clearImage(loading);
        }
    }

    /**
     * Description: 显示空白页面
     *
     * @return void
     */
    public static void showEmpty(View loadingGroup, int imageResId, String title, String btnText, View.OnClickListener listener) {
        loadingGroup.clearAnimation();
        ImageView loading = (ImageView) loadingGroup.findViewById(R.id.iv_loading);
        // A resource id of 0 or below falls back to the default nothing-found drawable.
        loading.setImageResource(imageResId > 0 ? imageResId : R.drawable.common_ic_loading_nothing);

        TextView tipView = (TextView) loadingGroup.findViewById(R.id.tv_loading);
        tipView.setText(TextUtils.isEmpty(title) ? "暂无内容" : title);
        tipView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) loadingGroup.findViewById(R.id.tv_loading_retry);
        // The retry button and its listener are used only when btnText is non-empty; otherwise the
        // button is hidden.
        if (!TextUtils.isEmpty(btnText)) {
            tv.setText(btnText);
            tv.setOnClickListener(listener);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        loadingGroup.setOnClickListener(null);

        loadingGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Description: 显示网络出错页面
     *
     * @return void
     */
    public static void showNetworkError(View loadingGroup, View.OnClickListener listener) {
        // The connection check picks the message. When connected, the server-failure image and
        // text are shown; when offline, the network image and text are shown.
        boolean isConntected = KeyboardUtils.isNetworkConnected(loadingGroup.getContext(), false);

        ImageView loading = (ImageView) loadingGroup.findViewById(R.id.iv_loading);
        loading.setImageResource(isConntected ? R.drawable.common_ic_loading_fail : R.drawable.common_ic_loading_net);

        TextView tipView = (TextView) loadingGroup.findViewById(R.id.tv_loading);
        tipView.setText(isConntected ? "服务器好像在开小差" : "网络开小差");
        tipView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) loadingGroup.findViewById(R.id.tv_loading_retry);
        // Unlike showEmpty, the retry button is always shown here, with fixed text.
        tv.setText("重新加载");
        tv.setOnClickListener(listener);
        tv.setVisibility(View.VISIBLE);

        loadingGroup.setOnClickListener(null);

        loadingGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Works like showEmpty, but does not clear a running animation. visible is applied to the
     * image's visibility, so View.GONE shows only the text and retry button.
     */
    public static void showLoadFailed(View loadingGroup, int imageResId, String title,
                                      String btnText, View.OnClickListener listener, int visible) {
        ImageView loading = (ImageView) loadingGroup.findViewById(R.id.iv_loading);
        loading.setImageResource(imageResId > 0 ? imageResId : R.drawable.common_ic_loading_nothing);
        loading.setVisibility(visible);

        TextView tipView = (TextView) loadingGroup.findViewById(R.id.tv_loading);
        tipView.setText(TextUtils.isEmpty(title) ? "获取内容失败" : title);
        tipView.setVisibility(View.VISIBLE);

        TextView tv = (TextView) loadingGroup.findViewById(R.id.tv_loading_retry);
        if (!TextUtils.isEmpty(btnText)) {
            tv.setText(btnText);
            tv.setOnClickListener(listener);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        loadingGroup.setOnClickListener(null);

        loadingGroup.setVisibility(View.VISIBLE);
    }

}
