/*
 * Supplies the view and window setup for the storage-scope grant dialog shown by
 * ActivityScopeAccredit. createView inflates the layout and sends the two button taps to the
 * caller's runnables. setupWindow configures the system bars, and updateWidth leaves the size to
 * the layout.
 */
package app.music.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import app.util.StatusBarUtils;
import app.filedialog.ScopeAccreditController;
import app.resources.LayoutRes;
import resources.ResourceIds;

public class ScopeAccreditPanelStyle implements ScopeAccreditController {


    @Override
    public View createView(ActivityScopeAccredit activity, Runnable sureRunnable, Runnable cancelRunnable) {
        View view = LayoutInflater.from(activity).inflate(LayoutRes.scopeGrantDialog, null);
        TextView tvCancelScopeGrantOperate = view.findViewById(ResourceIds.scopeGrantCancel);
        TextView tvSureScopeGrantOperate = view.findViewById(ResourceIds.scopeGrantSure);
        // The listeners only run the callbacks; closing the dialog is up to them.
        tvCancelScopeGrantOperate.setOnClickListener(v -> cancelRunnable.run());
        tvSureScopeGrantOperate.setOnClickListener(v -> sureRunnable.run());
        return view;
    }

    @Override
    public void setupWindow(ActivityScopeAccredit activity, OperationParam mOperationParam) {
        StatusBarUtils.prepareWindow(activity);
        // Unlike AccreditPanelStyle, the fourth argument here is true and the navigation bar is
        // never hidden.
        StatusBarUtils.configureBars(activity, false, 0, true, 0);
    }

    /**
     * Intentionally empty: no width is recomputed on rotation, so the inflated layout's own sizing
     * applies.
     */
    @Override
    public void updateWidth(ActivityScopeAccredit activity, boolean isLandscape) {
    }
}
