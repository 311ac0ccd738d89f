/*
 * Base for confirm-dialog actions. A subclass fills a DialogView in bindDialog and does its work
 * in onConfirm or onCancel, reading its targets from the shared params. The factory maps an
 * integer id to a subclass. Two helpers give subclasses a start toast and a way to close all open
 * dialogs from any thread.
 */
package app.playback.action;

import android.app.Activity;

import app.concurrent.ThreadPools;
import app.dialog3.CommonBaseDialog;
import app.res2.ResIds;
import util.MainThreadExecutor;
import dialog.DialogView;
import util.ToastUtils;

public abstract class MenuAction {
    protected ActionParams params;

    public abstract void bindDialog(DialogView dialogView);

    public abstract void onCancel(DialogView dialogView);

    public abstract void onConfirm(DialogView dialogView);

    public MenuAction(ActionParams actionParams) {
        this.params = actionParams;
    }

    /**
     * Ids 1 to 5 map to subclasses; any other id returns null. Id 3 yields RemoveSetAction only
     * for a set with a positive id. With no set, or an id of 0 or below, it falls back to
     * PlayOrAddItemsAction.
     */
    public static MenuAction create(int id, ActionParams actionParams) {
        if (id == 1) {
            return new PlayOrAddItemsAction(actionParams);
        }
        if (id == 5) {
            return new ViewAction(actionParams);
        }
        if (id == 2) {
            return new AddToPlaylistAction(actionParams);
        }
        if (id == 4) {
            return new DeleteSetAction(actionParams);
        }
        if (id == 3) {
            return (actionParams.getSet() == null || actionParams.getSet().getId() <= 0) ? new PlayOrAddItemsAction(actionParams) : new RemoveSetAction(actionParams);
        } else {
            return null;
        }
    }

    /**
     * Runs the dismissal directly on the main thread and posts it there from any other thread, so
     * code on the background executor can call it.
     */
    protected void refreshData() {
        if (ThreadPools.isMainThread()) {
            CommonBaseDialog.dismissAll();
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CommonBaseDialog.dismissAll();
                }
            });
        }
    }

    protected void showMessage(Activity activity) {
        ToastUtils.show(activity, activity.getString(ResIds.resId));
    }
}
