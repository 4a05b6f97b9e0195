package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * 开启时 阻塞 CountDownLatch(1)
 * abort()/stop() 会让CountDown 解除阻塞
 */
public final class ElapsedTimer {

    /**
     * Released once by either stop() or abort(). Waiters can tell which one happened only by
     * comparing endNanos with startNanos.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public long startNanos = -1L;
    public long endNanos = -1L;

    /** Begins measurement. */
    public void start() {
        // Single use. start() runs once, then exactly one of stop() or abort().
        if (startNanos != -1) {
            throw new IllegalStateException();
        }
        startNanos = System.nanoTime();
    }

    /** Stops the measurement and records the end time. */
    public void stop() {
        if (endNanos != -1 || startNanos == -1) {
            throw new IllegalStateException();
        }
        endNanos = System.nanoTime();
        latch.countDown();
    }

    /** Aborts the measurement without recording the elapsed time. */
    public void abort() {
        if (endNanos != -1 || startNanos == -1) {
            throw new IllegalStateException();
        }
        // An end one below the start marks an aborted run, since a stopped run never ends before
        // it starts.
        endNanos = startNanos - 1;
        latch.countDown();
    }

}
