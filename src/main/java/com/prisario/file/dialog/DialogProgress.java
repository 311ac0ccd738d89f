/*
 * start either pushes new numbers into the dialog already showing for the same task or launches a
 * new one, and the static showing field links the two paths. The controller's view gets confirm
 * and cancel callbacks. Cancel toggles asking, either pausing the task and showing the question or
 * resuming it and showing progress again. onDestroy clears showing and resumes a task left paused
 * by an open question.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisario.file.entity.OperationParam;

import app.file.operation.FileOperationTask;
import app.filedialog.ProgressDialogController;
import registry.HandlerRegistry;

/**
 * Shows the progress of a FileOperationTask. Cancel pauses the task and asks whether to stop it:
 * confirm stops it, cancel again lets it go on.
 */
public class DialogProgress extends Activity {
    /**
     * Holds the last created instance, and onDestroy clears it only if no newer instance has
     * replaced it.
     */
    private static DialogProgress showing;
    private int taskId;
    /**
     * True while the task is paused waiting for the user's answer.
     */
    private boolean asking;
    private ProgressDialogController controller;

    /**
     * Updates the open dialog of the task, or opens one.
     */
    public static void start(Context context, int taskId, int progress, int max, OperationParam operationParam) {
        DialogProgress dialog = showing;
        // A dialog that is already closing is not updated, and a new one is started instead.
        if (dialog != null && dialog.taskId == taskId && !dialog.isFinishing()) {
            dialog.controller.updateProgress(dialog, progress, max);
            return;
        }
        // A finished total opens nothing: progress 10 of max 10 returns here, while max 0, an
        // unknown total, still opens a dialog.
        if (max > 0 && progress >= max) {
            return;
        }
        Intent intent = new Intent(context, DialogProgress.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("progress", progress);
        intent.putExtra("max", max);
        intent.putExtra("operationParam", operationParam);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = this;
        taskId = getIntent().getIntExtra("taskId", 0);
        OperationParam param = getIntent().getParcelableExtra("operationParam");
        if (param == null) {
            param = new OperationParam();
        }
        controller = HandlerRegistry.getInstance().getProgressController();
        setContentView(controller.createView(this, param, this::onConfirm, this::onCancel));
        controller.setupWindow(this, param);
        controller.showProgress();
        controller.updateProgress(this, getIntent().getIntExtra("progress", 0), getIntent().getIntExtra("max", 0));
        FileOperationTask task = FileOperationTask.findTask(taskId);
        // The task may have finished between start and this point, so the new dialog closes at
        // once.
        if (task != null && task.isFinished()) {
            finish();
        }
    }

    private void onConfirm() {
        FileOperationTask task = FileOperationTask.findTask(taskId);
        if (task != null) {
            task.stop();
        }
        // Cleared before finish so onDestroy does not resume the stopped task.
        asking = false;
        finish();
    }

    private void onCancel() {
        FileOperationTask task = FileOperationTask.findTask(taskId);
        // With the task gone there is nothing to pause, so cancel just closes.
        if (task == null) {
            finish();
        } else if (asking) {
            asking = false;
            task.resume();
            controller.showProgress();
        } else {
            asking = true;
            task.pause();
            controller.showResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.updateWidth(this, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showing == this) {
            showing = null;
        }
        // A paused task must not stay parked once its dialog is gone.
        FileOperationTask task = FileOperationTask.findTask(taskId);
        if (asking && task != null && !isChangingConfigurations()) {
            task.resume();
        }
    }
}
