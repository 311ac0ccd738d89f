/*
 * Answers a confirmation request by showing an ActionDialog that is given confirmTask as its
 * action.
 */
package app.gallery.album;

import android.app.Activity;

import com.prisario.base.activity.BActivity;

import dialogs.ActionDialog;

import config.GridSpacingUtils;

public class FolderPickerDialog implements GridSpacingUtils.ConfirmCallback {
    @Override
    public void requestConfirm(Activity activity, Runnable confirmTask) {
        // The cast requires a BActivity; any other Activity throws ClassCastException here.
        BActivity bActivity = (BActivity) activity;
        ActionDialog dialog = ActionDialog.show(bActivity, confirmTask::run);
        dialog.show(bActivity.getSupportFragmentManager(), ActionDialog.class.getName());
    }
}
