package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

/**
 * Hosts SlideOrderView inside a dialog fragment and closes the fragment when the view finishes.
 */
public class SlideOrderFragment extends BaseDialogFragment {
    public static SlideOrderFragment newInstance(BActivity activity, SlideOrderDialog.SelectionListener listener) {
        // The listener is passed through the shared store rather than fragment arguments. The key
        // "Listener" must match the lookup in onCreateContentView.
        putShared("Listener", listener);
        return new SlideOrderFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new SlideOrderDialog.SlideOrderView(activity, (SlideOrderDialog.SelectionListener) getShared("Listener")) {
            @Override
            public void onShow() {
                SlideOrderFragment.this.dismiss();
            }
        }.createView();
    }
}
