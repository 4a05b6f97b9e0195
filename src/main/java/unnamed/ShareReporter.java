/*
 * Share callback that creates a ShareReportTask with its tag when a share result arrives.
 */
package unnamed;

public class ShareReporter implements ShareCallback {

    public final X5WebJsInterface host;
    public final String tag;

    public ShareReporter(X5WebJsInterface host, String tag) {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void onResult(int platformType, int shareType) {

        // platformType is passed on as the task's type.
        new ShareReportTask(this, X5WebJsInterface.getActivity(host), false, platformType);
    }
}
