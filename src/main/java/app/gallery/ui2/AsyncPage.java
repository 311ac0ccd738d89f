/*
 * Base for gallery pages that build a view once, show it in a parent and fill it by loading data
 * off the UI thread. attach adds the view and starts a load. load submits a LoadTask to one of two
 * shared executors; the task runs loadData on the worker thread and posts the result to the
 * activity's UI thread, where onResult and then onLoaded run. The page and its tasks share the
 * detached flag: onDetach sets it, and each task checks it before loading and again before
 * delivering.
 */
package app.gallery.ui2;

import actionmenu.ActionMenu;
import actionmenu.MenuItem2;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import concurrent.ThreadPools;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncPage implements ActionMenu.ActionListener {
    /**
     * Starts true, so a task that runs before the first attach loads nothing. It is atomic because
     * the worker thread and the UI thread both read it.
     */
    private final AtomicBoolean detached = new AtomicBoolean(true);
    protected View view;
    protected BaseActivity activity;

    public AsyncPage(BaseActivity activity) {
        this.activity = activity;
    }

    static AtomicBoolean getDetachedFlag(AsyncPage page) {
        return page.detached;
    }

    public int getImageIndex(ImageEntity item) {
        return -1;
    }

    public void attach(ViewGroup parent) {
        // Cleared before the reload below; otherwise the LoadTask that reload queues would return
        // at once in run.
        detached.set(false);
        // The view is created once and kept after onDetach, so a later attach re-adds the same
        // view instead of building a new one.
        if (view == null) {
            view = getView();
        }
        // ViewGroup.addView throws if the child already has a parent, so a view that is still
        // attached is left where it is.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        if (needsReload()) {
            reload();
        }
    }

    public void onDetach() {
        // Set before the view is removed so that any task still queued or running drops its
        // result.
        detached.set(true);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public View getView() {
        return view;
    }

    public List<MenuItem2> getTopMenuItems() {
        return null;
    }

    public List<MenuItem2> getSelectMenuItems() {
        return null;
    }

    public List<MenuItem2> getGroupMenuItems() {
        return null;
    }

    public List<MenuItem2> getBottomMenuItems() {
        return null;
    }

    public List<MenuItem2> getOverflowMenuItems() {
        return null;
    }

    public List<MenuItem2> getImageMenuItems() {
        return null;
    }

    public List<MenuItem2> getPreviewMenuItems() {
        return null;
    }

    /**
     * The overlay menu reuses whatever getOverflowMenuItems returns, including a subclass
     * override.
     */
    public List<MenuItem2> getOverlayMenuItems() {
        return getOverflowMenuItems();
    }

    // Loading under the names the pages use: loadWithOption hands its flag to onResult as the
    // payload; the others load without one.
    public void loadWithOption(Object option) {
        load(option);
    }

    public void refreshData() {
        reload();
    }

    protected void loadData() {
        reload();
    }

    public void reloadData() {
        reload();
    }

    /** Leaves select mode; pages with a selection override it. */
    public void exitSelectMode() {
    }

    /** Redraws the check marks of the selected items. */
    public void refreshCheckedItems() {
        updateChecks();
    }

    /** Redraws the check marks; pages with a selection override it. */
    protected void updateChecks() {
    }

    public boolean needsReload() {
        return true;
    }

    /** Whether the page handled the back press; pages with a select mode override it. */
    public boolean isReady() {
        return false;
    }

    public boolean isAsync() {
        return false;
    }

    public void reload() {
        load(null);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
    }

    /**
     * Pages whose isAsync returns true use the secondary pool and all others use the primary one.
     * A null payload, as reload passes, means a load without an option.
     */
    public void load(Object payload) {
        if (isAsync()) {
            executeLoad(ThreadPools.getSecondaryExecutor(), payload);
        } else {
            executeLoad(ThreadPools.getPrimaryExecutor(), payload);
        }
    }

    /**
     * Each task is keyed by this page's toString, so two tasks from the same page compare equal
     * whatever their payloads.
     */
    protected void executeLoad(Executor executor, Object payload) {
        executor.execute(new LoadTask(toString(), payload));
    }

    protected Object getData() {
        return null;
    }

    /**
     * Runs on the executor thread. By default it ignores the payload and returns getData, which is
     * null unless overridden.
     */
    protected Object loadData(Object payload) {
        return getData();
    }

    protected void onLoaded(Object payload) {
    }

    /**
     * Runs on the UI thread. By default it passes the loaded result, not the payload, to onLoaded.
     */
    protected void onResult(Object payload, Object result) {
        onLoaded(result);
    }

    class LoadTask implements Runnable {
        private final Object argument;
        private final String key;

        public LoadTask(String key, Object argument) {
            this.key = key;
            this.argument = argument;
        }

        private void deliver(Object result) {
            // Checked again on the UI thread because the page may have been detached while
            // loadData was running.
            if (!getDetachedFlag(AsyncPage.this).get()) {
                AsyncPage.this.onResult(argument, result);
            }
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            LoadTask task = (LoadTask) other;
            return key.equals(task.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public void run() {
            // Skips the load entirely when the page was detached before the task started.
            if (getDetachedFlag(AsyncPage.this).get()) {
                return;
            }
            Object loaded = AsyncPage.this.loadData(argument);
            AsyncPage.this.activity.runOnUiThread(() -> deliver(loaded));
        }
    }
}
