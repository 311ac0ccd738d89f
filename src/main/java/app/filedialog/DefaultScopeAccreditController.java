/*
 * Builds the scope accredit dialog from a layout, styles it with DialogTheme, and wires its cancel
 * and confirm buttons to the given callbacks. The container width comes from ScreenUtils with a
 * 0.9f factor rather than from a fixed dp margin. updateWidth is the only width update in this
 * package that passes the orientation flag to ScreenUtils. setupWindow applies the same
 * transparent status bar and optional hidden navigation as the other controllers.
 */
package app.filedialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import res.Layouts;
import app.resources.ViewIds;

import theme.DialogTheme;

import util.ScreenUtils;
import app.util.StatusBarUtils;

public class DefaultScopeAccreditController implements ScopeAccreditController {
    /**
     * Kept so that updateWidth can resize it; null until createView runs.
     */
    private View rootView;

    @Override
    public View createView(ActivityScopeAccredit activity, Runnable onConfirm, Runnable onCancel) {
        View root = LayoutInflater.from(activity).inflate(Layouts.activityScopeAccredit, null);
        rootView = root.findViewById(ViewIds.dialogContainer);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Unlike the other dialog controllers, no 32dp margin is subtracted here; the width is
        // whatever ScreenUtils gives for the 0.9f factor.
        layoutParams.width = ScreenUtils.getScreenWidth(activity, 0.9f);
        rootView.setLayoutParams(layoutParams);
        TextView tvTitle = root.findViewById(ViewIds.scopeTitle);
        TextView tvContent = root.findViewById(ViewIds.dialogMessage);
        TextView tvCancel = root.findViewById(ViewIds.btnCancel);
        TextView tvConfirm = root.findViewById(ViewIds.btnConfirm);
        // Each button only runs its callback; this controller never finishes the activity.
        tvCancel.setOnClickListener(v -> {
            onCancel.run();
        });
        tvConfirm.setOnClickListener(v -> {
            onConfirm.run();
        });
        rootView.setBackground(DialogTheme.getInstance().getDialogBackground());
        tvTitle.setTextColor(DialogTheme.getInstance().getTitleTextColor());
        tvContent.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvCancel.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        tvConfirm.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        return root;
    }

    @Override
    public void updateWidth(ActivityScopeAccredit activity, boolean isLandscape) {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Uses the isLandscape flag, so the width follows the orientation the caller reports,
            // not only the current screen width.
            layoutParams.width = ScreenUtils.getWidthByOrientation(activity, isLandscape, 0.9f);
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setupWindow(ActivityScopeAccredit activity, OperationParam operationParam) {
        StatusBarUtils.makeTransparent(activity);
        StatusBarUtils.setSystemBarColors(activity, false, 0, false, 0);

        // The navigation bar is hidden only when requested; otherwise it keeps the default
        // visibility.
        if (operationParam.isHideNavigation()) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
