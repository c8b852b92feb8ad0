/*
 * Runs a Task's doInBackground on one shared worker thread, then posts its onPostExecute to the
 * main thread's Looper.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's work on a background thread, then its result step on the main thread.
 */
public final class Callbacks {
    /**
     * There is one thread for the whole app, so tasks run one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Callbacks() {
    }

    public interface Task {
        void doInBackground();

        void onPostExecute();
    }

    public static void run(Task task) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            task.doInBackground();
            // Posting only after doInBackground returns lets the result step see all of its work;
            // if doInBackground throws, onPostExecute is never posted.
            main.post(task::onPostExecute);
        });
    }
}
