/*
 * Builds a non-cancelable dialog with one action button and one close button, themed from the
 * current light or dark setting. The static show method stores the caller's callback in a
 * ViewModel held by the activity's ViewModelStore and returns a fresh instance for the caller to
 * present. When the view is built, onCreateDialogView fetches the same ViewModel, reads the
 * callback back and wires it to the action button. The action button runs the callback before
 * dismissing, and the close button only dismisses.
 */
package dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import res.DrawableCache;

import res.DrawableIds;
import app.res.LayoutIds;
import app.resources.ViewIds;

import theme.ThemeManager;

import app.theme.ThemeColors;

import ui.BaseDialogFragment;

import app.util2.DensityUtils;
import util.DrawableUtils;

public class ActionDialog extends BaseDialogFragment {

    public interface ActionCallback {
        void onAction();
    }

    /**
     * The ViewModel is keyed by class within the activity's store, so a second call replaces the
     * callback for any dialog of this type that has not built its view yet.
     */
    public static ActionDialog show(BActivity activity, ActionCallback callback) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ActionDialog.ActionViewModel viewModel = vmProvider.get(ActionDialog.ActionViewModel.class);
        viewModel.setCallback(callback);
        return new ActionDialog();
    }

    /**
     * The callback runs first and the dialog is dismissed afterwards; a null callback just
     * dismisses.
     */
    private void onActionClick(ActionCallback callback, View v) {
        if (callback != null) {
            callback.onAction();
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Returning false keeps back presses and outside touches from closing the dialog, leaving the
     * two buttons as the way out.
     */
    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected Drawable createBackground() {
        int drawableId;
        // The cast requires the current theme object to be a ThemeColors, otherwise a
        // ClassCastException is thrown here.
        if (((ThemeColors) ThemeManager.getInstance().getTheme()).isLightTheme()) {
            drawableId = DrawableIds.dialog_background_light;
        } else {
            drawableId = DrawableIds.dialog_background_dark;
        }
        return DrawableCache.getDrawable(activity, drawableId);
    }

    @Override
    protected boolean isFullWidth() {
        return false;
    }

    @Override
    protected View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This repeats the lookup in show against the same activity store, so it returns the
        // ViewModel instance that show filled.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider vmProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ActionDialog.ActionViewModel viewModel = vmProvider.get(ActionDialog.ActionViewModel.class);
        ActionDialog.ActionCallback callback = viewModel.getCallback();

        View view = inflater.inflate(LayoutIds.dialog_action, null);

        TextView btnConfirm = view.findViewById(ViewIds.button_action);
        btnConfirm.setBackground(DrawableUtils.createRoundDrawable(ThemeManager.getInstance().getTheme().getHighlightAccent(), 0xB3FFFFFF, DensityUtils.dp2px(activity, 100)));
        // The lambda captures the callback read above, so a later setCallback does not change what
        // this button calls.
        btnConfirm.setOnClickListener(v -> onActionClick(callback, v));
        view.findViewById(ViewIds.button_close).setOnClickListener(this::onCancelClick);

        return view;
    }

    /**
     * Holds the callback in the activity's ViewModelStore, which is how the static show method
     * hands it to the dialog instance.
     */
    public static class ActionViewModel extends ViewModel {
        private ActionCallback callback;

        public ActionCallback getCallback() {
            return callback;
        }

        public void setCallback(ActionCallback callback) {
            this.callback = callback;
        }
    }
}
