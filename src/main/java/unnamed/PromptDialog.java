/*
 * Builds a prompt dialog on BaseDialog from a layout, a title, content and one or two action
 * buttons. Each constructor calls the same super constructor with 0 in the fifth position and null
 * and false in the eighth and ninth. The position the last constructor fills with buttonVertical
 * gets false in all the others. The constructors vary the layout, the cancel and ok labels and
 * listeners, and the outside-touch flag. The four single-button constructors also restyle view
 * tv_ok after the super call, so that id must exist in any layout they are given.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qk.lib.common.R;

public class PromptDialog extends BaseDialog {

    /**
     * A single ok button on the default prompt layout with no listener; true is passed in the
     * outside-touch position.
     */
    public PromptDialog(Activity context, boolean backable, Object title, Object content,
                        String okAction) {
        super(context, backable, R.layout.common_dialog_prompt, false, 0, title, content,
                null, false, null, null, okAction, null, true);
        // Sets the themed background on the ok button once the super call has built the view. If
        // the layout lacks tv_ok, findViewById returns null and this line throws.
        findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.common_btn_dialog_theme);
    }

    /**
     * Same as above, but with a layout chosen by the caller.
     */
    public PromptDialog(Activity context, int layoutId, boolean backable, Object title, Object content,
                        String okAction) {
        super(context, backable, layoutId, false, 0, title, content,
                null, false, null, null, okAction, null, true);
        findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.common_btn_dialog_theme);
    }

    /**
     * Adds an ok listener and an explicit outside-touch flag.
     */
    public PromptDialog(Activity context, boolean backable, Object title, Object content,
                        String okAction, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, R.layout.common_dialog_prompt, false, 0, title, content,
                null, false, null, null, okAction, okListener, isCanceledOnTouchOutside);
        findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.common_btn_dialog_theme);
    }

    public PromptDialog(Activity context, int resId, boolean backable, Object title, Object content,
                        String okAction, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, resId, false, 0, title, content,
                null, false, null, null, okAction, okListener, isCanceledOnTouchOutside);
        findViewById(R.id.tv_ok).setBackgroundResource(R.drawable.common_btn_dialog_theme);
    }

    /**
     * Two buttons on a caller layout, with a cancel label but no cancel listener, and tv_ok is not
     * restyled.
     */
    public PromptDialog(Activity context, int resId, boolean backable, Object title, Object content,
                        String cancelAction, String okAction, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, resId, false, 0, title, content,
                null, false, cancelAction, null, okAction, okListener, isCanceledOnTouchOutside);
    }

    /**
     * The full two-button form on the default layout, each button with its own label and listener.
     */
    public PromptDialog(Activity context, boolean backable, Object title, Object content,
                        String cancelAction, View.OnClickListener cancelListener, String okAction,
                        View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, R.layout.common_dialog_prompt, false, 0, title, content,
                null, false, cancelAction, cancelListener, okAction, okListener, isCanceledOnTouchOutside);
    }

    public PromptDialog(Activity context, int resId, boolean backable, Object title, Object content,
                        String cancelAction, View.OnClickListener cancelListener, String okAction,
                        View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, resId, false, 0, title, content,
                null, false, cancelAction, cancelListener, okAction, okListener, isCanceledOnTouchOutside);
    }

    /**
     * The only constructor that passes buttonVertical through instead of false.
     */
    public PromptDialog(Activity context, int resId, boolean backable, boolean buttonVertical,
                        Object title, Object content, String cancelAction, View.OnClickListener cancelListener,
                        String okAction, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(context, backable, resId, buttonVertical, 0, title, content,
                null, false, cancelAction, cancelListener, okAction, okListener, isCanceledOnTouchOutside);
    }
}
