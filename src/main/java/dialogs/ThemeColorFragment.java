/*
 * Dialog fragment that hosts ThemeColorDialog's option view. newInstance stores the ColorListener
 * with putShared under "Listener". createView reads it back with the same key, builds the view and
 * makes its onShow dismiss this fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ThemeColorFragment extends BaseDialogFragment {

    public static ThemeColorFragment newInstance(BActivity activity, ThemeColorDialog.ColorListener sharedListener) {
        putShared("Listener", sharedListener);
        return new ThemeColorFragment();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return new ThemeColorDialog.ThemeColorView(activity, (ThemeColorDialog.ColorListener) getShared("Listener")) {
            @Override
            public void onShow() {
                ThemeColorFragment.this.dismiss();
            }
        }.createView();
    }
}
