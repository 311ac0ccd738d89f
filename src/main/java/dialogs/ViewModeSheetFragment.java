/*
 * Fragment host for ViewModeDialog.ViewModeView. Each created view reads the stored sort type
 * afresh, and its onShow override dismisses the fragment after confirm or cancel.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ViewModeSheetFragment extends BaseDialogFragment {

    public static ViewModeSheetFragment newInstance(BActivity activity) {
        return new ViewModeSheetFragment();
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built per call, so the draft always starts from the saved preference.
        ViewModeDialog.ViewModeView viewModeView = new ViewModeDialog.ViewModeView(activity) {
            @Override
            public void onShow() {
                ViewModeSheetFragment.this.dismiss();
            }
        };
        return viewModeView.createView();
    }
}
