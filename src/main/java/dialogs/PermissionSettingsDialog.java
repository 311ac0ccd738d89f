/*
 * Dialog asking the user to open system settings. Its content is PermissionSettingsView, whose
 * onShow the dialog overrides to dismiss itself, and both buttons call onShow first. The positive
 * button then launches a settings screen chosen by DeviceUtils.isSpecialRom. If that launch
 * throws, it retries with the general settings screen.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import util.DeviceUtils;

import ui.BaseDialog;
import ui.DialogPart;

public class PermissionSettingsDialog extends BaseDialog {

    public PermissionSettingsDialog(BActivity activity) {
        super(activity);
        // This onShow skips super and only dismisses.
        footer = new PermissionSettingsView(activity) {
            @Override
            public void onShow() {
                PermissionSettingsDialog.this.dismiss();
            }
        };
    }


    @Override
    protected View createContentView() {
        return footer.createView();
    }

    public static class PermissionSettingsView extends DialogPart {

        public PermissionSettingsView(Context context) {
            super(context);
        }

        /**
         * Negative button: closes through onShow and does nothing else.
         */
        private void onSettingsClick(View view) {
            onShow();
        }

        @Override
        public View createView() {
            View contentView = LayoutInflater.from(context).inflate(StringIds.dialogPermissionSettings, null);
            ViewStyleHelper.applyStyle(contentView);
            TextView confirmView = contentView.findViewById(IdRes.positiveButton);
            TextView cancelView = contentView.findViewById(IdRes.negativeButton);
            confirmView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the host before launching, so the dialog is gone when the user
                    // returns.
                    onShow();
                    try {
                        Intent intent;
                        // Special ROMs get the general settings screen, and others get the
                        // security settings screen. The result comes back to the hosting activity
                        // under request code 0x7D8.
                        if (DeviceUtils.isSpecialRom()) {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        }
                        ((BaseActivity) context).startActivityForResult(intent, 0x7D8);
                    } catch (Exception e) {
                        // Any exception from the first attempt, including from the cast of context
                        // to BaseActivity, lands here and retries with the general settings
                        // screen. A second failure is only printed.
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            ((BaseActivity) context).startActivityForResult(intent, 0x7D8);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
            cancelView.setOnClickListener(v -> onSettingsClick(v));
            return contentView;
        }
    }

}
