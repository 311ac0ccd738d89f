/*
 * Builds the accredit dialog from a layout and styles it with DialogTheme colours and background.
 * The container is sized to the screen width minus 32dp, and its buttons run the supplied
 * callbacks. The container is kept so that updateWidth can resize it later. setupWindow makes the
 * status bar transparent and, on request, hides the navigation bar.
 */
package app.filedialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import res.Layouts;
import app.resources.ViewIds;

import theme.DialogTheme;

import app.util2.DensityUtils;
import util.ScreenUtils;
import app.util.StatusBarUtils;

public class DefaultAccreditController implements AccreditController {
    /**
     * Null until createView runs; updateWidth does nothing while it is null.
     */
    private View rootView;

    @Override
    public View createView(final ActivityAccredit activity, Runnable onConfirm, Runnable onCancel) {
        View root = LayoutInflater.from(activity).inflate(Layouts.activityAccredit, null);
        rootView = root.findViewById(ViewIds.accreditContainer);
        TextView tvTitle = root.findViewById(ViewIds.accreditTitle);
        TextView tvContent1 = root.findViewById(ViewIds.accreditContent1);
        TextView tvContent2 = root.findViewById(ViewIds.accreditContent2);
        TextView tvContent3 = root.findViewById(ViewIds.accreditContent3);
        TextView tvConfirm = root.findViewById(ViewIds.btnConfirm);
        TextView tvCancel = root.findViewById(ViewIds.btnCancel);
        rootView.setBackground(DialogTheme.getInstance().getDialogBackground());
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // For example, if ScreenUtils returns 1080 px at density 3, 32dp is 96 px and the width
        // becomes 1080 - 96 = 984 px, which leaves 16dp on each side.
        layoutParams.width = ScreenUtils.getScreenWidth(activity, 1f) - DensityUtils.dp2px(activity, 32f);
        rootView.setLayoutParams(layoutParams);
        tvTitle.setTextColor(DialogTheme.getInstance().getTitleTextColor());
        tvContent1.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvContent2.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvContent3.setTextColor(DialogTheme.getInstance().getContentTextColor());
        tvConfirm.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        tvCancel.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        // The buttons only run the given callbacks; closing the activity is left to them.
        tvConfirm.setOnClickListener(v -> onConfirm.run());
        tvCancel.setOnClickListener(v -> onCancel.run());
        return root;
    }

    @Override
    public void setupWindow(ActivityAccredit activity, OperationParam operationParam) {
        StatusBarUtils.makeTransparent(activity);
        StatusBarUtils.setSystemBarColors(activity, false, 0, false, 0);
        // With immersive sticky, a swipe shows the navigation bar only briefly before it hides
        // again.
        if (operationParam.isHideNavigation()) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void updateWidth(ActivityAccredit activity, boolean isLandscape) {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(activity, 1.0f) - DensityUtils.dp2px(activity, 32.0f);
            rootView.setLayoutParams(layoutParams);
        }
    }
}
