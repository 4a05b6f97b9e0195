/*
 * A confirm dialog on top of BaseDialog. Every constructor ends in the first one, which hands the
 * layout to BaseDialog and then calls bind. bind looks up the title, content and two button views
 * by id and fills them. The other constructors default the layout to dialog_confirm, leave the
 * cancel button out by passing null text and listener, or pass only a null cancel listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.R;

/**
 * Confirm dialog: title, content and a cancel and a confirm button (tvNegativeButton /
 * tvPositiveButton). A button whose text is null is hidden; a click runs its listener and then
 * closes the dialog.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * These fields hold the looked-up views so callers can restyle them after construction. Each
     * is null when the layout has no view with that id.
     */
    public TextView titleView;
    public TextView contentView;
    public TextView negativeButton;
    public TextView positiveButton;

    public ConfirmDialog(Activity activity, int layout, boolean backable, String title, String content,
                         String cancelText, View.OnClickListener cancelListener,
                         String okText, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        super(activity, backable, layout);
        // When BaseDialog's isStyle check on the given layout returns true, the content view is
        // set to dialog_confirm here, so the ids bind looks for are present.
        if (isStyle(activity, layout)) {
            setContentView(R.layout.dialog_confirm);
        }
        // bind must run after the content view is in place, because each findViewById searches
        // that content.
        bind(title, content, cancelText, cancelListener, okText, okListener, isCanceledOnTouchOutside);
    }

    public ConfirmDialog(Activity activity, boolean backable, String title, String content,
                         String cancelText, View.OnClickListener cancelListener,
                         String okText, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        this(activity, R.layout.dialog_confirm, backable, title, content, cancelText, cancelListener,
                okText, okListener, isCanceledOnTouchOutside);
    }

    /**
     * One button only.
     */
    public ConfirmDialog(Activity activity, boolean backable, String title, String content,
                         String okText, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        // Null cancel text and listener go to setButton for the negative button, so only the
        // confirm button is bound.
        this(activity, R.layout.dialog_confirm, backable, title, content, null, null,
                okText, okListener, isCanceledOnTouchOutside);
    }

    /**
     * Cancel just closes the dialog.
     */
    public ConfirmDialog(Activity activity, int layout, boolean backable, String title, String content,
                         String cancelText, String okText, View.OnClickListener okListener,
                         boolean isCanceledOnTouchOutside) {
        // Only the cancel listener is null here; the cancel text is still passed, so that button
        // is still bound.
        this(activity, layout, backable, title, content, cancelText, null, okText, okListener,
                isCanceledOnTouchOutside);
    }

    /**
     * Final because a constructor calls it: an override would run before the subclass's own fields
     * and constructor body are set up.
     */
    public final void bind(String title, String content, String cancelText, View.OnClickListener cancelListener,
                           String okText, View.OnClickListener okListener, boolean isCanceledOnTouchOutside) {
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        negativeButton = findViewById(R.id.tvNegativeButton);
        positiveButton = findViewById(R.id.tvPositiveButton);
        setText(R.id.tvTitle, title);
        setText(R.id.tvContent, content);
        setButton(R.id.tvNegativeButton, cancelText, cancelListener, true);
        setButton(R.id.tvPositiveButton, okText, okListener, true);
    }
}
