/*
 * Asks the user to grant the floating-window permission, reusing the common dialog layout with its
 * cancel button hidden. The close button just dismisses. The confirm button tries to open the
 * permission screen through FloatWindowPermissionHelper. On success it sets the helper's
 * pending-request flag and dismisses; on failure the dialog stays open and shows a toast.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;

import app.music.util.FloatWindowPermissionHelper;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import util.ToastUtils;

/**
 * 悬浮窗权限引导弹窗
 *
 * 确认 → 打开授权页，失败时提示；关闭按钮 → 关闭
 */
public class FloatWindowPermissionDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView btnPositive = view.findViewById(ViewIds.dialog_ok);
        btnPositive.setText(StringRes.float_permission_confirm);
        // With cancel gone, the user can only confirm or use the close control.
        view.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        view.findViewById(ViewIds.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatWindowPermissionHelper.openFloatWindowPermission(activity)) {
                    // The flag is set only after the screen was opened, never when opening failed.
                    FloatWindowPermissionHelper.setPendingRequest(true);
                    dismiss();
                } else {
                    ToastUtils.show(activity, StringRes.float_permission_failed);
                }
            }
        });
    }
}
