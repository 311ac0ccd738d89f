/*
 * Hosts a GroupPickerOptions.ChoiceView in a dialog fragment. newInstance stores the choice
 * listener with putShared under the key "Listener". createView reads it back with the same key and
 * makes the view's onShow dismiss this fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class ListenerDialogFragment extends BaseDialogFragment {

    public static ListenerDialogFragment newInstance(BActivity activity, GroupPickerOptions.ChoiceListener choiceListener) {
        putShared("Listener", choiceListener);
        return new ListenerDialogFragment();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return new GroupPickerOptions.ChoiceView(activity, (GroupPickerOptions.ChoiceListener) getShared("Listener")) {
            @Override
            public void onShow() {
                ListenerDialogFragment.this.dismiss();
            }

        }.createView();
    }
}
