/*
 * Shows a confirmation dialog fragment whose body is a ConfirmView. newInstance stores the
 * listener with putShared under the "Listener" key before the fragment exists, and createView
 * reads it back with getShared under that same key. The view's onShow override then dismisses this
 * fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

/**
 * Confirmation dialog built from ConfirmDialogs.ConfirmView and closed through that view's onShow
 * hook.
 */
public class ActionDialog2 extends BaseDialogFragment {
    public static ActionDialog2 newInstance(BActivity activity, ConfirmDialogs.ConfirmListener listener) {
        putShared("Listener", listener);
        return new ActionDialog2();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast has to match the type that newInstance stored under "Listener", and both calls
        // must use the same key.
        return new ConfirmDialogs.ConfirmView(activity, (ConfirmDialogs.ConfirmListener) getShared("Listener")) {
            @Override
            public void onShow() {
                ActionDialog2.this.dismiss();
            }
        }.createView();
    }

}
