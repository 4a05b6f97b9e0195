/*
 * Runs on the UI thread, posted by LogoutRunnable, and shows a list dialog with two report items;
 * the chosen item goes to the owner's ItemClickListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ReportDialogRunnable implements Runnable {
    public final LogoutRunnable owner;

    public ReportDialogRunnable(LogoutRunnable logoutRunnable) {
        this.owner = logoutRunnable;
    }

    @Override
    public void run() {
        List<String> items = new ArrayList<>();
        items.add("举报用户");
        items.add("录屏举报");
        LogoutRunnable source = this.owner;
        ListDialogFactory.showListDialog(source.activity, true, 0, items, source.listener)
                .show();
    }
}
