/*
 * Shows the ThemeColorView chooser inside a dialog fragment. The listener reaches the fragment
 * through a shared store under the "Listener" key rather than through fragment arguments, so
 * newInstance must run before the content view is created. The onShow override dismisses the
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
 * Unlike ColorPickerPopup, this wraps the same chooser in a fragment.
 */
public class ColorPickerFragment extends BaseDialogFragment {


    public static ColorPickerFragment newInstance(BActivity activity, ColorPickerPopup.ColorSelectListener listener) {
        putShared("Listener", listener);
        return new ColorPickerFragment();

    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorPickerPopup.ColorSelectListener listener = (ColorPickerPopup.ColorSelectListener) getShared("Listener");
        return new ColorPickerPopup.ThemeColorView(context, listener) {
            @Override
            public void onShow() {
               ColorPickerFragment.this.dismiss();
            }
        }.createView();
    }

}
