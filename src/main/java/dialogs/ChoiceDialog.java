/*
 * Shows a four-button playback choice, forwards the tapped button to a PlaybackCallback and then
 * dismisses itself. The fragment is not given the callback when it is built. newInstance parks it
 * in a ChoiceViewModel in the activity's ViewModelStore, and createView reads it back from that
 * same store. So newInstance must run on the same activity before the view is created.
 */
package dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.res.IdRes;
import app.res.LayoutIds;
import app.gallery.ui.ViewStyleHelper;
import com.prisario.gallery.base.BaseActivity;
import ui.BaseDialogFragment;
import ui.callback.PlaybackCallback;

public class ChoiceDialog extends BaseDialogFragment implements View.OnClickListener {
    private PlaybackCallback callback;

    public static ChoiceDialog newInstance(BaseActivity activity, PlaybackCallback callback) {
        // ViewModelProvider keeps one ChoiceViewModel per class in this store, so a later
        // newInstance on the same activity replaces the callback that any open ChoiceDialog will
        // read.
        ChoiceViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(ChoiceViewModel.class);
        viewModel.setCallback(callback);
        return new ChoiceDialog();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChoiceViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(ChoiceViewModel.class);
        callback = viewModel.getCallback();
        View rootView = inflater.inflate(LayoutIds.dialog_choice, null);
        ViewStyleHelper.applyStyle(rootView);
        ((TextView) rootView.findViewById(IdRes.choice_resume)).setOnClickListener(this);
        TextView stopBtn = rootView.findViewById(IdRes.choice_stop);
        stopBtn.setOnClickListener(this);
        TextView pauseBtn = rootView.findViewById(IdRes.choice_pause);
        pauseBtn.setOnClickListener(this);
        // Below Android N only resume and start remain visible, and the GONE stop and pause
        // buttons take no room in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            stopBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
        }
        rootView.findViewById(IdRes.choice_start).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // With no callback, a tap does nothing at all and the dialog stays open.
        if (callback != null) {
            if (view.getId() == IdRes.choice_resume) {
                callback.onResume();
            } else if (view.getId() == IdRes.choice_stop) {
                callback.onStop();
            } else if (view.getId() == IdRes.choice_pause) {
                callback.onPause();
            } else if (view.getId() == IdRes.choice_start) {
                callback.onStart();
            }
            // Any exception from dismissing is swallowed, so the callback call above stands even
            // if the dismiss fails.
            try {
                dismiss();
            } catch (Exception ignored) {}
        }
    }

    public static class ChoiceViewModel extends ViewModel {
        private PlaybackCallback callback;

        public PlaybackCallback getCallback() { return callback; }
        public void setCallback(PlaybackCallback callback) { this.callback = callback; }
    }
}
