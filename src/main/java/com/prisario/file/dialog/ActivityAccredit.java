/*
 * Screen that a file operation task opens when it needs access to a storage tree. The controller
 * from HandlerRegistry supplies the view and window setup, and its confirm action opens the system
 * folder-tree picker. A granted tree uri that starts with StoragePrefs.TREE_PREFIX is stored as
 * the tree id. Each way out ends in finish, and onDestroy then releases the task's latch so the
 * task goes on whether access was granted or not.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.prisario.file.entity.OperationParam;

import app.file.operation.FileOperationTask;
import app.filedialog.AccreditController;
import app.storage.StoragePrefs;
import registry.HandlerRegistry;

/**
 * Asks for the SD card's folder tree (SAF) on behalf of a FileOperationTask, stores the granted
 * tree and lets the waiting task go on, granted or not.
 */
public class ActivityAccredit extends Activity {
    private static final int REQUEST_TREE = 1;
    private int taskId;
    private AccreditController controller;

    public static void start(Context context, int taskId, OperationParam operationParam) {
        Intent intent = new Intent(context, ActivityAccredit.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("operationParam", operationParam);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("taskId", 0);
        OperationParam param = getIntent().getParcelableExtra("operationParam");
        controller = HandlerRegistry.getInstance().getAccreditController();
        // The view's two actions either open the picker or cancel by finishing.
        setContentView(controller.createView(this, this::openTree, this::finish));
        // A missing param falls back to a default OperationParam.
        controller.setupWindow(this, param != null ? param : new OperationParam());
    }

    private void openTree() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
        } catch (Exception e) {
            // If no picker can be launched, finishing still releases the waiting task.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && uri != null) {
            String tree = uri.toString();
            // Only uris with the tree prefix are kept, and the stored id is the text after it.
            if (tree.startsWith(StoragePrefs.TREE_PREFIX)) {
                try {
                    // A failed persistable grant is ignored, and the id is still stored.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception ignored) {
                }
                StoragePrefs.getInstance().setTreeId(tree.substring(StoragePrefs.TREE_PREFIX.length()));
            }
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.updateWidth(this, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task waits in requestGeneralAccess until this screen is gone.
        FileOperationTask task = FileOperationTask.findTask(taskId);
        // Recreation for a configuration change skips the release, so the task keeps waiting for
        // the new instance.
        if (task != null && !isChangingConfigurations()) {
            task.releaseAccessLatch();
        }
    }
}
