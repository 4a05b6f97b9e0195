/*
 * Listener contract with two hooks: an integer progress report and a completion signal.
 */
package unnamed;

public interface Callback {
    void onProgress(int progress);

    void onComplete();
}
