/*
 * Runs asynchronous calls, at most 64 in total and 5 per host, and queues the rest in
 * readyAsyncCalls. When finished frees a slot, promoteCalls moves waiting calls to
 * runningAsyncCalls and hands them to the executor. Synchronous calls are only recorded in
 * runningSyncCalls. Public methods that change the deques are synchronized on the dispatcher.
 * runningCallsForHost and promoteCalls are not synchronized, and the code shown calls them only
 * from methods that hold that lock.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Call.AsyncCall;

public final class Dispatcher {
  public int maxRequests = 64;
  public int maxRequestsPerHost = 5;
  public ExecutorService executorService;

  /** Ready async calls waiting to be run. */
  public final Deque<AsyncCall> readyAsyncCalls = new ArrayDeque<>();

  /** Running asynchronous calls. */
  public final Deque<AsyncCall> runningAsyncCalls = new ArrayDeque<>();

  /** Running synchronous calls. */
  public final Deque<Call> runningSyncCalls = new ArrayDeque<>();

  public synchronized ExecutorService executorService() {
    if (executorService == null) {
      // The pool is built lazily with no core threads, no thread cap and a hand-off queue, so each
      // execute gets a thread at once and idle threads end after 60 seconds. The concurrency
      // limits come from the deques, not from the pool.
      executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(), CertUtil.createThreadFactory("OkHttp Dispatcher", false));
    }
    return executorService;
  }

  public synchronized void finished(AsyncCall call) {
    // Removing a call that was never running is a bookkeeping error, so it fails before any
    // promotion happens.
    if (!runningAsyncCalls.remove(call)) throw new AssertionError("AsyncCall wasn't running!");
    promoteCalls();
  }

  public final int runningCallsForHost(AsyncCall call) {
    int result = 0;
    for (AsyncCall c : runningAsyncCalls) {
      // Only running calls are counted, so queued calls to the same host do not use up that host's
      // limit.
      if (c.host().equals(call.host())) result++;
    }
    return result;
  }

  public synchronized void enqueue(AsyncCall call) {
    // For example, with 5 calls to one host already running, a sixth call to that host goes to the
    // ready deque even when fewer than 64 calls run in total.
    if (runningAsyncCalls.size() < maxRequests && runningCallsForHost(call) < maxRequestsPerHost) {
      runningAsyncCalls.add(call);
      executorService().execute(call);
    } else {
      readyAsyncCalls.add(call);
    }
  }

  /**
   * Moves eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls} and runs
   * them on the executor service.
   */
  public final void promoteCalls() {
    if (runningAsyncCalls.size() >= maxRequests) return; // Already running max capacity.
    if (readyAsyncCalls.isEmpty()) return; // No ready calls to promote.

    for (Iterator<AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
      AsyncCall call = i.next();
      // A call whose host is full stays in the deque, so later calls to other hosts can start
      // ahead of it.
      if (runningCallsForHost(call) < maxRequestsPerHost) {
        i.remove();
        runningAsyncCalls.add(call);
        executorService().execute(call);
      }
      if (runningAsyncCalls.size() >= maxRequests) return; // Reached max capacity.
    }
  }

  public synchronized void executed(Call call) {
    runningSyncCalls.add(call);
  }

  public synchronized void finishedCall(Call call) {
    if (!runningSyncCalls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
  }
}
