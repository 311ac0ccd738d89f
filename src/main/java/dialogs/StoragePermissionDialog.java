/*
 * Shows a prompt with a grant button and a cancel button. Both close the dialog through onShow,
 * which the dialog overrides to dismiss itself; grant then asks the system for the permissions
 * returned by BaseActivity.getMediaPermissions.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.ViewStyleHelper;

import app.res.IdRes;
import app.res.LayoutIds;

import ui.BaseDialog;
import ui.DialogPart;

public class StoragePermissionDialog extends BaseDialog {
    public StoragePermissionDialog(Context context) {
        super(context);
        footer = new StoragePermissionView(context) {
            @Override
            public void onShow() {
                StoragePermissionDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public static class StoragePermissionView extends DialogPart {
        public StoragePermissionView(Context context) {
            super(context);
        }

        /**
         * Closes first, then requests with code 2000, so the result reaches the hosting activity's
         * onRequestPermissionsResult with that code. The cast requires the part to be built with
         * an Activity context.
         */
        private void onGrantClick(View view) {
            onShow();
            ActivityCompat.requestPermissions((Activity) context, BaseActivity.getMediaPermissions(), 2000);
        }

        private void onCancelClick(View view) {
            onShow();
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_storage_permission, null);
            ViewStyleHelper.applyStyle(view);
            view.findViewById(IdRes.dialog_positive).setOnClickListener(v -> onGrantClick(v));
            view.findViewById(IdRes.dialog_negative).setOnClickListener(v -> onCancelClick(v));
            return view;
        }
    }
}
