package unnamed;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qk.lib.common.R;

/**
 * Dialog with a text field (et_input) under a title and message. Confirm hands the trimmed text
 * to the TextInputCallback; empty text only shows the empty prompt and keeps the dialog open.
 */
public class InputDialog extends BaseDialog {

    public EditText inputView;
    public TextInputCallback callback;
    public String emptyPrompt;
    public final boolean okDismiss;

    /**
     * @param gravity        window gravity, Gravity.NO_GRAVITY for centred
     * @param buttonVertical buttons stacked instead of side by side
     * @param cancelDismiss  cancel closes the dialog
     * @param okDismiss      a confirmed input closes the dialog
     */
    public InputDialog(Activity activity, boolean backable, int gravity, boolean buttonVertical,
                       String title, Object message, String cancelText, boolean cancelDismiss,
                       String okText, boolean okDismiss) {
        super(activity, backable, R.layout.common_dialog_input);
        this.okDismiss = okDismiss;
        if (gravity != Gravity.NO_GRAVITY) {
            setGravity(gravity);
        }
        View buttons = findViewById(R.id.ll_buttons);
        if (buttons instanceof LinearLayout) {
            ((LinearLayout) buttons).setOrientation(buttonVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        setText(R.id.tv_title, title);
        setText(R.id.tv_content, message);
        inputView = findViewById(R.id.et_input);
        setButton(R.id.tv_cancel, cancelText, null, cancelDismiss);
        setButton(R.id.tv_ok, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        }, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * @param text        prefilled text
     * @param hint        hint of the empty field, null for none
     * @param emptyPrompt toast when confirming an empty field
     * @param singleLine  one line of input
     */
    public void setInput(String text, String hint, String emptyPrompt, TextInputCallback callback, boolean singleLine) {
        this.emptyPrompt = emptyPrompt;
        this.callback = callback;
        if (singleLine) {
            inputView.setSingleLine(true);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            inputView.setSingleLine(false);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        inputView.setHint(hint);
        inputView.setText(text);
        if (text != null) {
            inputView.setSelection(text.length());
        }
    }

    public void setupInput(String text, String hint, String emptyPrompt, TextInputCallback callback, boolean singleLine) {
        setInput(text, hint, emptyPrompt, callback, singleLine);
    }

    public String getInput() {
        return inputView.getText().toString().trim();
    }

    public final void confirm() {
        String text = getInput();
        if (TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(emptyPrompt)) {
                ToastUtil.show(emptyPrompt);
            }
            return;
        }
        if (callback != null) {
            callback.onInput(text);
        }
        if (okDismiss) {
            cancel();
        }
    }
}
