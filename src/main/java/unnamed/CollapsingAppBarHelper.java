/*
 * Hooks a listener onto each AppBarLayout directly inside a CoordinatorLayout and reports whether
 * the bar is fully expanded or fully collapsed. Load-more is switched off on the animator config's
 * layout only when the view is a CoordinatorLayout; other views are left untouched.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 这个一个 折叠工具
 *
 */
public class CollapsingAppBarHelper {

    /**
     * Children are scanned from last to first, and each AppBarLayout found gets its own listener.
     * Any Throwable is printed and swallowed.
     */
    public static void bindAppBarOffset(final View view, AnimatorConfig iAnimConfig, final AppBarStateListener callback) {
        try {
            if (view instanceof CoordinatorLayout) {
                //关闭加载更多
                iAnimConfig.getLayout().setEnableLoadMore(false);
                //绑定相关事件
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
                for (int i = coordinatorLayout.getChildCount() - 1; i >= 0; i--) {
                    View childView = coordinatorLayout.getChildAt(i);
                    if (childView instanceof AppBarLayout) {
                        ((AppBarLayout) childView).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                                // The offset is 0 when expanded and goes negative while
                                // collapsing. Example: with a scroll range of 300, an offset of 0
                                // gives moveToTop true, and -300 gives outCoverOffset true.
                                boolean moveToTop = offset >= 0;
                                boolean outCoverOffset = offset + appBarLayout.getTotalScrollRange() <= 0;
                                //同步更新状态
                                callback.onAppBarStateChanged(moveToTop, outCoverOffset);
                            }
                        });
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
