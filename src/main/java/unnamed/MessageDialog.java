package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Message dialog on the prompt layout of BaseDialog: title, message, and a cancel and a confirm
 * button; each button runs its listener and closes the dialog, a null text hides it.
 */
public class MessageDialog extends BaseDialog {

    public MessageDialog(Activity activity, int layout, boolean backable, String title, String message,
                         String cancelText, View.OnClickListener cancelListener,
                         String okText, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(activity, backable, layout, false, 0, title, message, null, false,
                cancelText, cancelListener, okText, okListener, isCanceledOnTouchOutside);
    }
}
