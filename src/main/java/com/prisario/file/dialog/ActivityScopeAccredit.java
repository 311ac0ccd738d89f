/*
 * Three static entry points put a task id, a mode, optional item URIs and display options into an
 * intent for this screen. Scope mode shows the controller's view, whose accept action opens the
 * all-files request; the other modes go straight to the system consent request. onActivityResult
 * stores the answer in granted and closes the screen, and onDestroy hands it to the task found by
 * id.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.prisario.file.entity.OperationParam;

import java.util.ArrayList;
import java.util.List;

import app.file.operation.FileOperationTask;
import app.filedialog.ScopeAccreditController;
import app.storage.StoragePermission;
import registry.HandlerRegistry;

/**
 * Gets access a waiting FileOperationTask needs on API 30+: all-files access (scope), or the
 * system's delete (media) or write (document) consent for a list of MediaStore items. Whatever the
 * answer, the task is released when this screen goes.
 */
public class ActivityScopeAccredit extends Activity {
    private static final int MODE_SCOPE = 0;
    private static final int MODE_MEDIA = 1;
    private static final int MODE_DOCUMENT = 2;
    /**
     * One code serves both the all-files request and the consent request, and the mode tells
     * onActivityResult which one came back.
     */
    private static final int REQUEST_CODE = 3;
    private int taskId;
    private int mode;
    /**
     * False until onActivityResult sets it, so a screen closed by back, by the controller's
     * dismiss action or by a failed request reports no access.
     */
    private boolean granted;
    private ScopeAccreditController controller;

    public static void startScopeAccess(Context context, int taskId, OperationParam operationParam) {
        start(context, taskId, MODE_SCOPE, null, operationParam);
    }

    public static void startMediaAccess(Context context, int taskId, List<Uri> uris, OperationParam operationParam) {
        start(context, taskId, MODE_MEDIA, uris, operationParam);
    }

    public static void startDocumentAccess(Context context, int taskId, List<Uri> uris, OperationParam operationParam) {
        start(context, taskId, MODE_DOCUMENT, uris, operationParam);
    }

    private static void start(Context context, int taskId, int mode, List<Uri> uris, OperationParam operationParam) {
        Intent intent = new Intent(context, ActivityScopeAccredit.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("mode", mode);
        intent.putExtra("operationParam", operationParam);
        if (uris != null) {
            // The extra takes an ArrayList, so any List is copied into one.
            intent.putParcelableArrayListExtra("uris", new ArrayList<>(uris));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("taskId", 0);
        mode = getIntent().getIntExtra("mode", MODE_SCOPE);
        if (mode != MODE_SCOPE) {
            // The system shows its own consent dialog for media items.
            requestMediaConsent(getIntent().getParcelableArrayListExtra("uris"));
            return;
        }
        OperationParam param = getIntent().getParcelableExtra("operationParam");
        controller = HandlerRegistry.getInstance().getScopeAccreditController();
        setContentView(controller.createView(this, () -> StoragePermission.requestAllFilesAccess(this, REQUEST_CODE), this::finish));
        controller.setupWindow(this, param != null ? param : new OperationParam());
    }

    private void requestMediaConsent(List<Uri> uris) {
        // The consent requests exist from API 30 on, so with no items or an older system the
        // screen closes at once and granted stays false.
        if (uris == null || uris.isEmpty() || Build.VERSION.SDK_INT < 30) {
            finish();
            return;
        }
        try {
            // Media mode asks to delete the items and document mode asks to write them. For
            // example, three image URIs in media mode on API 33 give one delete request, and
            // approval returns RESULT_OK.
            PendingIntent request = mode == MODE_MEDIA ? MediaStore.createDeleteRequest(getContentResolver(), uris) : MediaStore.createWriteRequest(getContentResolver(), uris);
            startIntentSenderForResult(request.getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // In scope mode the result code is not used, and access is read again after the
            // request returns.
            granted = mode == MODE_SCOPE ? StoragePermission.hasAllFilesAccess() : resultCode == RESULT_OK;
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (controller != null) {
            controller.updateWidth(this, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileOperationTask task = FileOperationTask.findTask(taskId);
        // A destroy caused by a configuration change reports nothing, and neither does a destroy
        // whose task is no longer found.
        if (task == null || isChangingConfigurations()) {
            return;
        }
        // Media and document modes pass granted on, while scope mode calls onScopeGranted, which
        // takes no argument.
        if (mode == MODE_MEDIA) {
            task.setHasPendingMedia(granted);
        } else if (mode == MODE_DOCUMENT) {
            task.setHasPendingDocument(granted);
        } else {
            task.onScopeGranted();
        }
    }
}
