package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class SlideEffectFragment extends BaseDialogFragment {

    /**
     * The listener is stored under the shared key "Listener", and createView reads it back from
     * the same key.
     */
    public static SlideEffectFragment newInstance(BActivity activity, SlideEffectDialog.ColorListener sharedListener) {
        putShared("Listener", sharedListener);
        return new SlideEffectFragment();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return new SlideEffectDialog.SlideEffectView(activity, (SlideEffectDialog.ColorListener) getShared("Listener")) {
            @Override
            public void onShow() {
                // OK and cancel in the view call onShow, which closes this fragment.
                SlideEffectFragment.this.dismiss();
            }
        }.createView();
    }
}
