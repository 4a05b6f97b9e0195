package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.lib.common.R;

/**
 * Dialog with a layout and no system title: the window is transparent, so the layout draws the
 * whole dialog. The prompt constructor also fills tv_title/tv_content and the tv_cancel/tv_ok
 * buttons (a button whose text is null is hidden). An id that names a style instead of a layout
 * is used as the dialog theme.
 */
public class BaseDialog extends Dialog {

    public Activity activity;

    public BaseDialog(Activity activity, boolean backable, int layout) {
        this(activity, isStyle(activity, layout) ? layout : 0, backable, isStyle(activity, layout) ? 0 : layout);
    }

    public BaseDialog(Activity activity, int theme, boolean backable, int layout) {
        super(activity, theme);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layout != 0) {
            setContentView(layout);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(backable);
    }

    /**
     * The window takes the layout root's layout_width/layout_height (a 280dp prompt stays 280dp and
     * centred, a match_parent root fills the width); initWindow/setFullScreen may change it later.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewGroup content = findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null && root.getLayoutParams() != null) {
            getWindow().setLayout(root.getLayoutParams().width, root.getLayoutParams().height);
        }
    }

    /**
     * Prompt dialog.
     *
     * @param buttonVertical  buttons stacked in ll_buttons instead of side by side
     * @param iconId          image shown in iv_icon, 0 for none
     * @param title           String/CharSequence, or a string resource id; null hides tv_title
     * @param content         as title, for tv_content
     * @param subContent      as title, for tv_sub_content
     * @param contentLeft     content aligned left instead of centred
     * @param cancelAction    text of tv_cancel, null hides it
     * @param okAction        text of tv_ok, null hides it
     */
    public BaseDialog(Activity activity, boolean backable, int layout, boolean buttonVertical, int iconId,
                      Object title, Object content, Object subContent, boolean contentLeft,
                      String cancelAction, final View.OnClickListener cancelListener,
                      String okAction, final View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        this(activity, isStyle(activity, layout) ? layout : 0, backable,
                isStyle(activity, layout) ? R.layout.common_dialog_prompt : layout);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        if (!backable) {
            setCancelable(false);
        }
        View buttons = findViewById(R.id.ll_buttons);
        if (buttons instanceof LinearLayout && buttonVertical) {
            LinearLayout buttonGroup = (LinearLayout) buttons;
            buttonGroup.setOrientation(LinearLayout.VERTICAL);
            // Stacked buttons take the full width instead of sharing it.
            for (int i = 0; i < buttonGroup.getChildCount(); i++) {
                View child = buttonGroup.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.weight = 0;
                child.setLayoutParams(params);
            }
        }
        ImageView icon = findViewById(R.id.iv_icon);
        if (icon != null) {
            if (iconId > 0) {
                icon.setImageResource(iconId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        setText(R.id.tv_title, title);
        setText(R.id.tv_content, content);
        setText(R.id.tv_sub_content, subContent);
        TextView contentView = findViewById(R.id.tv_content);
        if (contentView != null && contentLeft) {
            contentView.setGravity(Gravity.LEFT);
        }
        setButton(R.id.tv_cancel, cancelAction, cancelListener, true);
        setButton(R.id.tv_ok, okAction, okListener, true);
    }

    public static boolean isStyle(Activity activity, int id) {
        try {
            return id != 0 && "style".equals(activity.getResources().getResourceTypeName(id));
        } catch (Exception e) {
            return false;
        }
    }

    public final void setText(int id, Object text) {
        TextView view = findViewById(id);
        if (view == null) return;
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        if (text instanceof Integer) {
            view.setText((Integer) text);
        } else {
            view.setText(text instanceof CharSequence ? (CharSequence) text : String.valueOf(text));
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A null text hides the button. A click runs the listener, then cancels the dialog when
     * dismiss is true.
     */
    public final void setButton(int id, String text, final View.OnClickListener listener, final boolean dismiss) {
        TextView view = findViewById(id);
        if (view == null) return;
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        setClickAction(view, listener, dismiss);
    }

    /**
     * A click on the view with this id runs the listener, then cancels the dialog when dismiss is true.
     */
    private void setClickAction(int id, View.OnClickListener listener, boolean dismiss) {
        View view = findViewById(id);
        if (view != null) {
            setClickAction(view, listener, dismiss);
        }
    }

    private void setClickAction(View view, final View.OnClickListener listener, final boolean dismiss) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dismiss) {
                    cancel();
                }
            }
        });
    }

    /**
     * Sets the title (null keeps the layout's text); with cancelable, tv_cancel cancels the dialog.
     */
    public void configure(Object title, boolean cancelable) {
        if (title != null) {
            setText(R.id.tv_title, title);
        }
        if (cancelable) {
            setOnCancelClickListener(null, true);
        }
    }

    public void setPositiveListener(View.OnClickListener listener, boolean dismiss) {
        setClickAction(R.id.tv_ok, listener, dismiss);
    }

    public void setOnCancelClickListener(View.OnClickListener listener, boolean dismiss) {
        setClickAction(R.id.tv_cancel, listener, dismiss);
    }

    //----------------------------窗口-----------------------------

    /**
     * Bottom menu: full width, at the bottom of the screen.
     */
    public void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setupView() {
        initWindow();
    }

    public void setup() {
        initWindow();
    }

    public void init() {
        initWindow();
    }

    public void setFullScreen() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setAnimStyle(int style) {
        getWindow().setWindowAnimations(style);
    }

    /**
     * Dims what is behind the dialog by amount, or not at all when dim is false.
     */
    public void setDimAmount(float amount, boolean dim) {
        Window window = getWindow();
        if (dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(amount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setBackgroundDim(float amount, boolean dim) {
        setDimAmount(amount, dim);
    }

    public void setPosition(float amount, boolean dim) {
        setDimAmount(amount, dim);
    }

    /**
     * Back key cancels when cancelable; a touch outside cancels when outside is true.
     */
    public void setCancelMode(boolean cancelable, boolean outside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(outside);
    }

    public void setCancelOptions(boolean cancelable, boolean outside) {
        setCancelMode(cancelable, outside);
    }

    public void setFlags(boolean cancelable, boolean outside) {
        setCancelMode(cancelable, outside);
    }
}
