/*
 * Hosts TipDialog.TipView in a dialog fragment. newInstance saves the open flag and click listener
 * with putShared. createContentView reads them back with getShared, defaulting the flag to false,
 * builds the view with them, and makes its onShow dismiss this fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ToggleFragment extends BaseDialogFragment {


    public static ToggleFragment newInstance(BActivity activity, boolean open, View.OnClickListener listener) {
        putShared("IsOpen", open);
        putShared("Listener", listener);
        return new ToggleFragment();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        TipDialog.TipView footer = new TipDialog.TipView(activity, getSharedOr("IsOpen", false), (View.OnClickListener) getShared("Listener")) {
            @Override
            public void onShow() {
                ToggleFragment.this.dismiss();
            }
        };

        return footer.createView();
    }

}
