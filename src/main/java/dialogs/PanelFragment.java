/*
 * Hosts StoragePermissionDialog.StoragePermissionView in a dialog fragment and overrides its
 * onShow so the view's close request dismisses this fragment. newInstance accepts an activity but
 * builds the fragment with no arguments, and the view is built from the fragment's own activity
 * field.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class PanelFragment extends BaseDialogFragment {


    public static PanelFragment newInstance(BActivity activity) {
        return new PanelFragment();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        StoragePermissionDialog.StoragePermissionView footer = new StoragePermissionDialog.StoragePermissionView(activity) {
            @Override
            public void onShow() {
                PanelFragment.this.dismiss();
            }
        };

        return footer.createView();
    }

}
