package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qk.lib.common.R;

/**
 * Full-screen guide overlay. Its layout draws the mask (GuideCircleView / GuideRoundRectView with a
 * hole over the target), so the window itself is transparent, fills the screen below the status
 * bar and does not dim. Callers place the target views from window coordinates less the status
 * bar height.
 */
public class GuideDialog extends BaseDialog {

    /**
     * Layouts for setLayoutStyle, when the dialog was made with a theme instead of a layout.
     */
    public static final int[] LAYOUT_STYLES = {R.layout.guide_dialog_short_audio_tool_record};

    public int focusMode;

    public GuideDialog(Activity activity, boolean backable, int layout) {
        super(activity, backable, layout);
        prepare();
    }

    /**
     * Transparent full-screen window without dimming.
     */
    public void prepare() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP | Gravity.START);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void init() {
        prepare();
    }

    public void setupViews() {
        prepare();
    }

    /**
     * The mask is the layout's own drawing: no dim behind the window.
     */
    public void applyMask() {
        prepare();
        setDimAmount(0f, false);
    }

    /**
     * Mode 0: only the guide's own views react, a touch outside the window does nothing. Other
     * modes also close the guide on a touch outside.
     */
    public void setFocusMode(int mode) {
        focusMode = mode;
        setCanceledOnTouchOutside(mode != 0);
    }

    /**
     * Content layout LAYOUT_STYLES[style], for a dialog made with a theme.
     */
    public void setLayoutStyle(int style) {
        if (style >= 0 && style < LAYOUT_STYLES.length) {
            setContentView(LAYOUT_STYLES[style]);
        }
        prepare();
    }

    /** Nothing reads the step. */
    public void setStep(int step) {
    }

    /**
     * Window enter/exit animation; 0 for none.
     */
    public void setAnimationStyle(int style) {
        getWindow().setWindowAnimations(style);
    }
}
