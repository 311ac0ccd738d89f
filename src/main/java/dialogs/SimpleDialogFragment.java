/*
 * Shows CollageMenuDialog.CollageMenuView inside a dialog fragment instead of a plain dialog.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class SimpleDialogFragment extends BaseDialogFragment {
    
    public static SimpleDialogFragment newInstance(BActivity activity) {
        return new SimpleDialogFragment();
    }
    
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new CollageMenuDialog.CollageMenuView(activity) {
            @Override
            public void onShow() {
                // The menu view calls onShow to close itself; here that dismisses this fragment
                // rather than a dialog.
                SimpleDialogFragment.this.dismiss();
            }
        }.createView();
    }
}
