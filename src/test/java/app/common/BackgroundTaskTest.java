/*
 * Robolectric tests of BackgroundTask's lifecycle: onPreExecute runs on the calling thread,
 * doInBackground on another, and onPostExecute is posted back to the main looper. Each test
 * records the callbacks it sees in a list and compares the list at the end. waitFor drives the
 * main looper so posted results are delivered, and the status moves from PENDING to FINISHED.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Idles the main looper so a posted onPostExecute can run, and yields so the worker thread can
     * progress; after 10 seconds it stops, and the final assert fails with the status reached.
     */
    public static void waitFor(BackgroundTask<?, ?, ?> task) {
        long end = System.currentTimeMillis() + 10_000;
        while (task.getStatus() != BackgroundTask.TaskStatus.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(BackgroundTask.TaskStatus.FINISHED, task.getStatus());
    }

    @Test
    public void runsTheWorkOffTheMainThreadThenPostsTheResult() {
        final List<String> steps = new ArrayList<>();
        final Thread main = Thread.currentThread();
        // Each callback records whether it ran on the test's thread, which is the main looper
        // thread under Robolectric.
        BackgroundTask<String, Void, String> task = new BackgroundTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                steps.add("pre:" + (Thread.currentThread() == main));
            }

            @Override
            protected String doInBackground(String... params) {
                return params[0] + ":" + (Thread.currentThread() == main);
            }

            @Override
            protected void onPostExecute(String result) {
                steps.add(result + ":" + (Thread.currentThread() == main));
            }
        };
        assertEquals(BackgroundTask.TaskStatus.PENDING, task.getStatus());
        task.execute("work");
        waitFor(task);
        // "work:false:true" traces the path: doInBackground appended false off the main thread,
        // then onPostExecute appended true on it.
        assertEquals("[pre:true, work:false:true]", steps.toString());
    }

    @Test
    public void aTaskWhoseWorkThrowsFinishesWithoutItsResult() {
        final List<String> steps = new ArrayList<>();
        BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                throw new IllegalStateException("no data");
            }

            @Override
            protected void onPostExecute(Void result) {
                steps.add("post");
            }
        };
        task.execute();
        waitFor(task);
        // The list stays empty: onPostExecute is not called when the work throws, yet the task
        // still reaches FINISHED.
        assertEquals("[]", steps.toString());
    }

    @Test
    public void aTaskCancelledBeforeItsWorkSkipsItAndFinishes() {
        final List<String> steps = new ArrayList<>();
        BackgroundTask<Void, Void, Void> task = new BackgroundTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Cancels before the work is handed to a background thread.
                cancel(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                steps.add("work");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                steps.add("post");
            }
        };
        task.execute();
        // One idle is enough here, since no background work is waited for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundTask.TaskStatus.FINISHED, task.getStatus());
        // Cancelling a finished task reports false.
        assertFalse(task.cancel(true));
        assertEquals("[]", steps.toString());
    }
}
