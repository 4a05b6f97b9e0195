/*
 * Runs on the activity's UI thread after a Worker finishes and dispatches the stored result to the
 * task's callbacks, then to the optional listener.
 */
package unnamed;

public class UiCallback implements Runnable {
    public final Worker worker;
    public final Object data;

    public UiCallback(Worker worker, Object result) {
        this.worker = worker;
        this.data = result;
    }

    @Override
    public void run() {
        // A null result means doInBackground returned nothing or threw. It selects onEmpty over
        // onSuccess, and onComplete runs in both cases.
        boolean hasData = !(data == null);

        // In debug builds callback exceptions are not caught
        if (DebugFlags.enabled) {
            if (hasData) worker.task.onSuccess(worker.view, data);
            else worker.task.onEmpty(worker.view);
            worker.task.onComplete(worker.view, data);
        } else {
            try {
                if (hasData) worker.task.onSuccess(worker.view, data);
                else worker.task.onEmpty(worker.view);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error(ActivityTask.getTag(), e.toString());
            }
            // onComplete has its own try block, so it still runs when onSuccess or onEmpty threw.
            try {
                worker.task.onComplete(worker.view, data);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error(ActivityTask.getTag(), e.toString());
            }
        }

        // The listener runs last and outside any try block, so its exceptions propagate in every
        // build.
        if (worker.listener != null) worker.listener.performAction();
    }
}
