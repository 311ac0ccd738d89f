/*
 * Two-option picker whose state and saving belong to a BooleanChoiceDialog.ChoiceListener.
 * newInstance puts the listener in an activity-scoped OptionViewModel and the option type in the
 * fragment arguments. onCreateContentView reads both back, picks the two labels by type, and seeds
 * the draft from the listener's isSelected. The rows change the draft, and confirm calls save only
 * when the draft differs from the listener's current value.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.base.activity.BActivity;

import ui.BaseDialogFragment;

public class OptionPickerFragment extends BaseDialogFragment implements View.OnClickListener {
    private ImageView firstOption;
    private ImageView secondOption;
    /**
     * Stays 0 when arguments are missing, which selects the default label pair.
     */
    private int optionType;
    /**
     * Draft; true checks the first option and false checks the second.
     */
    private boolean selected;
    /**
     * Listener read from the view model. It may be null, in which case nothing is ever saved.
     */
    private BooleanChoiceDialog.ChoiceListener viewModel;

    public static OptionPickerFragment newInstance(BActivity activity, int type, BooleanChoiceDialog.ChoiceListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        OptionViewModel optionViewModel = viewModelProvider.get(OptionViewModel.class);
        optionViewModel.setListener(listener);
        OptionPickerFragment fragment = new OptionPickerFragment();
        Bundle bundle = new Bundle();
        // The key "type" must match the one read in onCreateContentView.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateSelection() {
        firstOption.setSelected(selected);
        secondOption.setSelected(!selected);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, optionType keeps 0 and falls through to the default labels.
        if (arguments != null) {
            optionType = arguments.getInt("type");
        }
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        // Uses the same activity store as newInstance, so this returns the model that holds the
        // listener.
        OptionViewModel optionViewModel = viewModelProvider.get(OptionViewModel.class);
        viewModel = optionViewModel.getListener();
        View contentView = inflater.inflate(StringIds.dialogOptionPicker, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.firstOptionLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.secondOptionLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.confirmButton).setOnClickListener(this);
        contentView.findViewById(IdRes.cancelButton).setOnClickListener(this);
        firstOption = contentView.findViewById(IdRes.firstOptionCheck);
        secondOption = contentView.findViewById(IdRes.secondOptionCheck);
        TextView firstText = contentView.findViewById(IdRes.firstOptionText);
        TextView secondText = contentView.findViewById(IdRes.secondOptionText);
        // Type 1 replaces the first label and type 2 replaces the second; any other value, such as
        // 0 or 3, keeps both defaults.
        if (optionType == 1) {
            firstText.setText(activity.getString(StringIds2.optionTypeOneFirst));
            secondText.setText(activity.getString(StringIds2.optionSecondDefault));

        } else if (optionType == 2) {
            firstText.setText(activity.getString(StringIds2.optionFirstDefault));
            secondText.setText(activity.getString(StringIds2.optionTypeTwoSecond));

        } else {
            firstText.setText(activity.getString(StringIds2.optionFirstDefault));
            secondText.setText(activity.getString(StringIds2.optionSecondDefault));
        }
        // With no listener, selected stays false, so the second option starts checked.
        if (viewModel != null) {
            selected = viewModel.isSelected();
        }
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.firstOptionLayout) {
            selected = true;
            updateSelection();
        } else if (id == IdRes.secondOptionLayout) {
            selected = false;
            updateSelection();
        } else if (id == IdRes.confirmButton) {
            // For example, the listener reports true and the user taps the second row: selected
            // becomes false, differs from the listener, and save(false) is called before
            // dismissing.
            if (viewModel != null && selected != viewModel.isSelected()) {
                viewModel.save(selected);
            }
            dismiss();
        } else if (id == IdRes.cancelButton) {
            dismiss();
        }
    }

    /**
     * Holds one listener per activity; calling newInstance again replaces it.
     */
    public static class OptionViewModel extends ViewModel {
        private BooleanChoiceDialog.ChoiceListener listener;

        public BooleanChoiceDialog.ChoiceListener getListener() {
            return listener;
        }

        public void setListener(BooleanChoiceDialog.ChoiceListener listener) {
            this.listener = listener;
        }
    }

}
