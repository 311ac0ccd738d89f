package base;

import androidx.appcompat.app.AppCompatActivity;

import app.concurrent.ThreadPools;

/**
 * A panel that lists shop groups: startLoad reads them off the main thread (loadDecorates) and
 * hands them to onGroupsLoaded on the main thread.
 */
public abstract class BaseStorePanel {
    protected final AppCompatActivity activity;
    private Object loadArgument;

    protected BaseStorePanel(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Runs on a background thread. */
    protected abstract Object loadDecorates(Object args);

    protected abstract void onGroupsLoaded(Object args, Object result);

    public void startLoad() {
        final Object args = loadArgument;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadDecorates(args);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            onGroupsLoaded(args, result);
                        }
                    }
                });
            }
        });
    }
}
