/*
 * Adapts any View, or another AnimationTarget, to act as a refresh header or footer. Each callback
 * goes to the delegate when there is one other than this object, and otherwise falls back to a
 * default or does nothing. A header placed in a footer wrapper, or a footer in a header wrapper,
 * is mirrored vertically when its style is FLIP, and its states are translated with asBottom or
 * asTop. The spinner style is resolved once and then cached.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class RefreshWrapper extends RelativeLayout implements AnimationTarget {

    /**
     * Receives the forwarded callbacks; when it is null or is this object itself, callbacks are
     * handled locally.
     */
    public AnimationTarget delegate;
    /**
     * The view returned by getView; it is null only after the Context constructor, and then this
     * layout stands in for it.
     */
    public View contentView;
    /**
     * Cached result of getSpinnerStyle; once it is non-null, it is returned with no further
     * checks.
     */
    public SpinnerStyle spinnerStyle;

    public RefreshWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshWrapper(@NonNull View wrapped) {
        // A wrapped view that is itself an AnimationTarget becomes the delegate; any other view
        // gets none and relies on its layout params.
        this(wrapped, wrapped instanceof AnimationTarget ? (AnimationTarget) wrapped : null);
    }

    public RefreshWrapper(@NonNull View wrapped, @Nullable AnimationTarget wrapper) {
        super(wrapped.getContext(), null, 0);
        this.contentView = wrapped;
        this.delegate = wrapper;

        // A scale Y of -1 draws the delegate's view upside down, so a header sits mirrored at the
        // bottom, or a footer at the top; the instanceof checks also rule out a null wrapper.
        if (this instanceof FooterWrapper
                && delegate instanceof RefreshHeader
                && delegate.getSpinnerStyle() == SpinnerStyle.FLIP) {
            wrapper.getView().setScaleY(-1);
        } else if (this instanceof HeaderWrapper
                && delegate instanceof RefreshFooter
                && delegate.getSpinnerStyle() == SpinnerStyle.FLIP) {
            wrapper.getView().setScaleY(-1);
        }
    }

    /**
     * 开始初始化
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // Without a delegate, the only setup is asking the kernel to draw a background from field
        // a of the wrapped view's SmartRefreshLayout params, if it has them.
        if (delegate != null && delegate != this) {
            delegate.onInitialized(kernel, height, maxDragHeight);
        } else if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackground(this, ((SmartRefreshLayout.LayoutParams) lp).a);
            }
        }
    }

    @Override
    public void onMoving(float percent, int offset, int footerHeight) {
        if (delegate != null && delegate != this) {
            delegate.onMoving(percent, offset, footerHeight);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshContainer layout, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onStartAnimator(layout, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshContainer layout, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onReleased(layout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshContainer layout, boolean success) {
        if (delegate != null && delegate != this) {
            return delegate.onFinish(layout, success);
        }
        return 0;
    }

    @Override
    public boolean isSupportOffset() {
        return delegate != null && delegate != this && delegate.isSupportOffset();
    }

    @Override
    public void onStateChanged(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onStateChanged(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    /**
     * 设置状态，必要时把状态转换为被包装一方的状态
     */
    @Override
    public void onStateUpdate(@NonNull RefreshContainer layout, @NonNull ViewState oldState, @NonNull ViewState newState) {
        if (delegate != null && delegate != this) {
            ViewState toState;
            ViewState fromState;
            // For a header inside a footer, each state flagged isBottom is converted with asBottom
            // before it is forwarded, and other states pass through unchanged; the next branch
            // does the same for a footer inside a header, using isTop and asTop.
            if (this instanceof FooterWrapper && delegate instanceof RefreshHeader) {
                if (oldState.isBottom) {
                    fromState = oldState.asBottom();
                } else {
                    fromState = oldState;
                }
                if (newState.isBottom) {
                    toState = newState.asBottom();
                } else {
                    toState = newState;
                }
            } else if (this instanceof HeaderWrapper && delegate instanceof RefreshFooter) {
                if (oldState.isTop) {
                    fromState = oldState.asTop();
                } else {
                    fromState = oldState;
                }
                if (newState.isTop) {
                    toState = newState.asTop();
                } else {
                    toState = newState;
                }
            } else {
                fromState = oldState;
                toState = newState;
            }
            if (delegate != null) {
                delegate.onStateUpdate(layout, fromState, toState);
            }
        }
    }

    /**
     * 获取真实视图（不能为null）
     */
    @Override
    @NonNull
    public View getView() {
        return contentView == null ? this : contentView;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Resolution order: the cached value, then the delegate's style (not cached), then field b
        // of SmartRefreshLayout params, then the first scalable entry of SpinnerStyle.ALL when the
        // height is 0 or MATCH_PARENT, and finally DEFAULT. For example, a view with no delegate,
        // no b and MATCH_PARENT height gets the first style whose isScalable is true.
        if (this.spinnerStyle != null) {
            return this.spinnerStyle;
        }
        if (delegate != null && delegate != this) {
            return delegate.getSpinnerStyle();
        }
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                this.spinnerStyle = ((SmartRefreshLayout.LayoutParams) lp).b;
                if (this.spinnerStyle != null) {
                    return this.spinnerStyle;
                }
            }
            if (lp != null && (lp.height == 0 || lp.height == LayoutParams.MATCH_PARENT)) {
                for (SpinnerStyle style : SpinnerStyle.ALL) {
                    if (style.isScalable) {
                        this.spinnerStyle = style;
                        return style;
                    }
                }
            }
        }
        this.spinnerStyle = SpinnerStyle.DEFAULT;
        return spinnerStyle;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (delegate != null && delegate != this) {
            delegate.setPrimaryColors(colors);
        }
    }

    @SuppressLint("RestrictedApi")
    public boolean setEnableTwoLevel(boolean enabled) {
        // Returns true only when the delegate is a RefreshFooter and its updateFlag call returns
        // true; with any other delegate, nothing is called.
        return (delegate instanceof RefreshFooter) && ((RefreshFooter) delegate).updateFlag(enabled);
    }

    @Override
    public boolean equals(Object obj) {
        // Two targets are equal when getView returns the same view instance, so a wrapper equals
        // any target that exposes its view.
        if (super.equals(obj)) return true;
        if (obj instanceof AnimationTarget) {
            return getView() == ((AnimationTarget) obj).getView();
        }
        return false;
    }
}
