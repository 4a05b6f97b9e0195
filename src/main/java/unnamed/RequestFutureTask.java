/*
 * Runs a request Callable as a FutureTask and, when it completes, reports the outcome to the
 * controller held in taskInfo. A cancellation goes to onCancelled, and a RequestException failure
 * gets onFailure and then release. Nothing extra happens when the controller has no listener.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class RequestFutureTask extends FutureTask<Payload> {

    public final TaskInfo taskInfo;

    public RequestFutureTask(RequestQueue requestQueue, Callable callable, TaskInfo taskInfo) {
        super(callable);

        this.taskInfo = taskInfo;
    }

    /**
     * Overridden to notify the listener if the request is cancelled
     */
    @Override
    public final void done() {
        // done runs after the task finishes, whether normally or through cancel, so get below
        // returns or throws at once instead of blocking.
        RequestController controller = taskInfo.getController();
        if (controller.getListener() == null) {
            super.done();
            return;
        }

        try {
            get();
            // Did the controller get cancelled during processing?
            if (isCancelled() || controller.isCancelRequested()) {
                controller.onCancelled();
                if (!isCancelled() || !isDone()) {
                    cancel(false);
                }
                return;
            }
        } catch (InterruptedException e) {
            new StringBuilder().append(e);
        } catch (ExecutionException e) {
            if (e.getCause() != null && e.getCause() instanceof RequestException) {
                ((RequestException) e.getCause()).onFailure();
                ((RequestException) e.getCause()).release();
            } else {
                new StringBuilder().append(e);
            }
        } catch (CancellationException e) {
            controller.onCancelled();
        } catch (Throwable e) {
            throw new RuntimeException("An error occured while executing http request", e);
        }
    }
}
