/*
 * Hosts NumberPickerPanel in a dialog fragment. newInstance stores the autoTime flag and the
 * listener with putShared under fixed keys. createContentView reads them back with getShared,
 * defaulting autoTime to false, and builds a panel whose onShow dismisses this fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class NumberPickerFragment extends BaseDialogFragment {


    public static NumberPickerFragment newInstance(BActivity activity, boolean autoTime, NumberPickerDialog.ValueListener listener) {
        putShared("AutoTime", autoTime);
        putShared("Listener", listener);
        return new NumberPickerFragment();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The panel checks the listener for null before calling it on confirm.
        NumberPickerDialog.NumberPickerPanel footer = new NumberPickerDialog.NumberPickerPanel(activity, getSharedOr("AutoTime", false), (NumberPickerDialog.ValueListener) getShared("Listener")) {
            @Override
            public void onShow() {
                NumberPickerFragment.this.dismiss();
            }
        };

        return footer.createView();
    }

}
