package unnamed;

/**
 * Result of a payment: 1 paid, 0 failed or cancelled.
 */
public interface PayCallback {
    void onResult(int result);
}
