/*
 * Shows a prompt with confirm and cancel buttons and runs a click listener on confirm. newInstance
 * stores the listener in a ListenerViewModel in the activity's ViewModelStore, and createView
 * takes it back from there. Both must therefore use the same activity.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds2;
import com.prisario.base.activity.BActivity;
import ui.BaseDialogFragment;

public class OptionDialog2 extends BaseDialogFragment {
    private View.OnClickListener listener;

    public static OptionDialog2 newInstance(BActivity activity, View.OnClickListener listener) {
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(ListenerViewModel.class);
        viewModel.setListener(listener);
        return new OptionDialog2();
    }

    /**
     * Unlike ConfirmDialog3, the listener runs before the dialog is dismissed.
     */
    private void onPositiveClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dismiss();
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the same ListenerViewModel that newInstance filled, because the store keeps one
        // instance per class; a null listener turns confirm into a plain dismiss.
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(ListenerViewModel.class);
        this.listener = viewModel.getListener();
        View rootView = inflater.inflate(LayoutIds.dialog_prompt, null);
        TextView titleView = rootView.findViewById(IdRes.prompt_title);
        // The title view shows the prompt message string, looked up through the activity.
        titleView.setText(activity.getString(StringIds2.prompt_message));
        rootView.findViewById(IdRes.prompt_confirm).setOnClickListener(this::onPositiveClick);
        rootView.findViewById(IdRes.prompt_cancel).setOnClickListener(this::onNegativeClick);
        return rootView;
    }

    @Override
    public int getBackgroundColor() {
        // Fixed colour value returned for the dialog background.
        return -14868700;
    }

    public static class ListenerViewModel extends ViewModel {
        View.OnClickListener listener;

        public View.OnClickListener getListener() { return listener; }
        public void setListener(View.OnClickListener listener) { this.listener = listener; }
    }
}
