/*
 * Runs one piece of work per instance. execute calls onPreExecute on the calling thread, submits
 * doInBackground to a shared thread pool, and posts the result to the main looper for
 * onPostExecute. The status only moves forward, from PENDING to RUNNING to FINISHED. The cancelled
 * flag is checked before, during and after the background step, so a cancel at any of these points
 * stops onPostExecute.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.util.PixelLog;

/**
 * Work done off the main thread: onPreExecute and onPostExecute run on the main thread, doInBackground on a worker.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Shared by every task of every subclass; a cached pool reuses idle threads and starts new
     * ones as needed, so tasks never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so onPostExecute runs on the main thread whichever worker
     * finished.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the caller of execute, the worker, the main thread and any caller of cancel
     * all read or write it.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;
    /**
     * Null until execute submits the work, and stays null when onPreExecute cancels; cancel checks
     * for that.
     */
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        // A second call throws, even after the task finished or was cancelled before it started;
        // running again needs a new instance.
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("A task runs once");
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        // onPreExecute may itself call cancel; then nothing is submitted and onPostExecute never
        // runs.
        if (cancelled) {
            status = TaskStatus.FINISHED;
            return this;
        }
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    // A cancel between submit and the worker starting skips doInBackground and
                    // yields null.
                    result = cancelled ? null : doInBackground(params);
                } catch (RuntimeException ex) {
                    // a failed task ends, as a cancelled one does: onPostExecute does not run
                    PixelLog.logException(ex);
                    status = TaskStatus.FINISHED;
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since cancel can come while the result
                        // waits in the handler queue.
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
        return this;
    }

    /**
     * Returns false once finished; otherwise it marks the task cancelled and finished at once, and
     * interrupts a running worker only when mayInterruptIfRunning is true.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == TaskStatus.FINISHED) {
            return false;
        }
        cancelled = true;
        status = TaskStatus.FINISHED;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public final TaskStatus getStatus() {
        return status;
    }
}
