/*
 * Hosts the same option list as ColorSelectDialog inside a dialog fragment, with onShow overridden
 * to dismiss the fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ColorSelectFragment extends BaseDialogFragment {
    public static ColorSelectFragment newInstance(BActivity activity, ColorSelectDialog.SelectionListener listener) {
        // The listener goes through putShared under the key "Listener" rather than through
        // fragment arguments. onCreateContentView reads it back by the same key, so the two
        // strings must match.
        putShared("Listener", listener);
        return new ColorSelectFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ColorSelectDialog.ColorSelectView(activity, (ColorSelectDialog.SelectionListener) getShared("Listener")) {
            @Override
            public void onShow() {
                ColorSelectFragment.this.dismiss();
            }
        }.createView();
    }
}
