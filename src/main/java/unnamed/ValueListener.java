/*
 * Callback for an operation's result, errors, state changes, progress and completion.
 */
package unnamed;

public interface ValueListener {

    void onResult(boolean isSuccess, int qid);

    void onError(int errorMsg);

    void onStateChanged(int state, boolean isLegalAnchor);

    void onProgress(int progress);

    void onComplete();
}
