package app.gallery.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import concurrent.ThreadPools;

/**
 * Merges load requests: scheduleRun waits 500 ms before starting, and a request that arrives
 * during a run is kept for one rerun.
 */
public class LoadingHelper {
    private boolean pending;
    private LoadTask task;
    private final Handler handler;
    private final LoadingListener callback;

    public LoadingHelper(LoadingListener callback) {
        this.callback = callback;
        // The handler is bound to the constructing thread's Looper, so that thread must have one.
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runTask();
            }
        };
    }

    // Starts a new task unless one is still waiting or running; a request made while running is remembered.
    private void runTask() {

        // A task still in state 0 falls through both branches, so a request made while it waits in
        // the executor is dropped.
        if (task == null || task.getState() == 2) {
            task = new LoadTask();
            ThreadPools.getPrimaryExecutor().execute(task);
        } else if (task.getState() == 1) {
            pending = true;
        }
    }

    /**
     * Call this after a load finishes. It schedules one more run if a request arrived meanwhile.
     */
    public boolean consumePending() {
        if (pending) {
            scheduleRun();
            pending = false;
            return true;
        }
        return false;
    }

    public void scheduleRun() {
        if (this.handler != null) {
            // Removing the queued message first means repeated calls within 500 ms restart the
            // delay and cause a single run.
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 500L);
        }
    }

    public class LoadTask implements Runnable {
        // 0: not started, 1: running, 2: finished
        private int state = 0;

        public int getState() {
            return this.state;
        }

        @Override
        public void run() {
            // If onExecute throws, the state stays 1, and later requests only set pending.
            this.state = 1;
            callback.onExecute();
            this.state = 2;
        }
    }

    public interface LoadingListener {

        default void onExecute() {
            loadSearchResults();
        }

        /** SearchActivity's name for the load. */
        default void loadSearchResults() {
        }
    }

    /** Asks for a load (runs after a short delay; repeated calls make one run). */
    public void show() {
        scheduleRun();
    }

    /** A load finished: run once more if another was asked for meanwhile. */
    public void hide() {
        consumePending();
    }
}
