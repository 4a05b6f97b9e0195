/*
 * Handles the cancel button of the owner's dialog. It cancels the dialog, builds a result string
 * with result code 150, passes it to AuthResultSender and then finishes the owner's activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.alipay.sdk.auth.AuthActivity;

public final class AuthCancelListener implements DialogInterface.OnClickListener {

    public final AuthDialogHolder owner;

    public AuthCancelListener(AuthDialogHolder owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        this.owner.dialog.cancel();
        AuthActivity.a(this.owner.callback.activity, false);
        StringBuilder sb = new StringBuilder();
        sb.append(AuthActivity.c(this.owner.callback.activity));
        // The code is appended as a query parameter after the string from AuthActivity.c.
        sb.append("?resultCode=").append(150);

        AuthResultSender.sendResult(this.owner.callback.activity, sb.toString());
        this.owner.callback.activity.finish();
    }
}
