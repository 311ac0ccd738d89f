/*
 * Hosts the same SortOrderView inside a dialog fragment. The listener is passed through
 * BaseDialogFragment's shared store under "Listener" rather than through arguments. The fragment
 * closes itself when the view calls onShow.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class SortOrderFragment extends BaseDialogFragment {

    public static SortOrderFragment newInstance(BActivity activity, SortOrderDialog.OnOrderSelectedListener listener) {
        BaseDialogFragment.putShared("Listener", listener);
        return new SortOrderFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the listener that newInstance stored, so newInstance must run first.
        return new SortOrderDialog.SortOrderView(activity, (SortOrderDialog.OnOrderSelectedListener) BaseDialogFragment.getShared("Listener")) {
            @Override
            public void onShow() {
                SortOrderFragment.this.dismiss();
            }
        }.createView();
    }
}
