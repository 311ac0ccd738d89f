/*
 * Flattens the entries it is given into the checked leaf items and hands them to the subclass hook
 * onCleanItems, posting a ValueHolder through EventBus before any work starts. Subclasses report
 * completion by calling onResult, which posts an AppGroup and may show a toast. The running flag
 * is set in onStart and cleared only by onResult or cancel, so a subclass that never calls
 * onResult leaves isRunning true.
 */
package app.cleaner;

import android.content.Context;
import android.util.Log;

import app.clean.event.AppGroup;
import app.clean.event.ValueHolder;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.Canceller;
import util.ListUtils;
import util.Logger;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import app.resources.StringRes;

public class BaseScanner implements CleanTask, app.task.ScanTask {

    /**
     * Type id passed in by the subclass; it tags both the start ValueHolder and every AppGroup
     * result.
     */
    private final int type;
    /**
     * Cancellation flag that subclasses poll through isCanceled while they work.
     */
    private final Canceller canceller;
    protected final Context context;
    private boolean running;
    private boolean notifyResult;

    public BaseScanner(int deleteType) {
        this.type = deleteType;
        this.canceller = new Canceller();
        this.context = AppContext.getInstance().getContext();
    }

    @Override
    public final void clean(List<? extends AppInfo> items) {
        onStart(new ValueHolder(getType()));
        List<AppInfo> cleanFiles = new ArrayList<>();
        if (ListUtils.size(items) > 0) {
            for (AppInfo appInfo : items) {
                // For a group, only its checked children are collected and the group's own checked
                // flag is ignored; for example, a group with A checked and B unchecked plus a lone
                // checked C yields [A, C].
                if (appInfo instanceof AppInfoGroup) {
                    AppInfoGroup group = (AppInfoGroup) appInfo;
                    if (group.getChildCount() > 0) {
                        for (AppInfo child : group.getChildren()) {
                            if (child.isChecked()) {
                                cleanFiles.add(child);
                            }
                        }
                    }
                } else if (appInfo.isChecked()) {
                    cleanFiles.add(appInfo);
                }
            }
        }
        // With nothing checked, an empty AppGroup goes straight to onResult, so listeners still
        // get a result and running resets.
        if (ListUtils.size(cleanFiles) == 0) {
            if (Logger.enabled) Log.e("BaseScanner", "delete result:" + getType());
            onResult(new AppGroup(getType()));
        } else {
            onCleanItems(cleanFiles);
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    /**
     * Default does nothing and never calls onResult, so running stays true until cancel.
     */
    public void onCleanItems(List<AppInfo> cleanItems) {
    }

    @Override
    public final void cancel() {
        // Clears running and flags the canceller but posts no result event.
        running = false;
        canceller.cancel();
    }

    public final int getType() {
        return type;
    }

    public boolean isCanceled() {
        return canceller.isCanceled();
    }

    public boolean isNotify() {
        return notifyResult;
    }

    protected void onResult(AppGroup appGroup) {
        EventBus.getDefault().post(appGroup);
        running = false;
        // Toast only when not canceled and setNotify(true) was called. A count of 0 gives
        // nothingFreed; otherwise a non-empty app list gives freedCount with the count (count 2
        // with 2 apps shows it with 2), and an empty list gives nothingToClean.
        if (!isCanceled() && isNotify()) {
            int count = ListUtils.size(appGroup.getApps());
            int sizeInfo = appGroup.getCount();
            if (sizeInfo == 0) {
                ToastUtils.show(context, StringRes.nothingFreed);
            } else if(count > 0) {
                ToastUtils.showText(context, context.getString(StringRes.freedCount, sizeInfo));
            } else {
                ToastUtils.show(context, StringRes.nothingToClean);
            }
        }
    }

    protected void onStart(final ValueHolder valueHolder) {
        // Set before posting so subscribers that check isRunning during delivery see true.
        running = true;
        EventBus.getDefault().post(valueHolder);
    }

    public void setNotify(boolean notify) {
        this.notifyResult = notify;
    }
}
