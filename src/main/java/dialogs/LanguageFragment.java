/*
 * Fragment host for LanguageDialog.LanguagePickerView. The listener is not put in fragment
 * arguments. Instead, newInstance stores it in a LanguageViewModel kept in the activity's
 * ViewModelStore, and onCreateContentView reads it back from the same store, so a fragment
 * recreated with its activity finds it again. The picker's onShow override closes the fragment
 * after both confirm and cancel.
 */
package dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import util.AppContext;
import util.ScreenUtils;

import ui.BaseDialogFragment;

public class LanguageFragment extends BaseDialogFragment {


    public static LanguageFragment newInstance(BActivity activity, LanguageDialog.LanguageSelectListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        LanguageViewModel model = viewModelProvider.get(LanguageViewModel.class);
        // The activity-scoped model has one listener slot, so a later newInstance on the same
        // activity replaces it.
        model.setListener(listener);
        return new LanguageFragment();
    }


    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must use the same activity store as newInstance to get the model that holds the
        // listener.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        LanguageViewModel model = viewModelProvider.get(LanguageViewModel.class);
        // Built with the activity as context; onShow calls super first and then dismisses the
        // fragment.
        LanguageDialog.LanguagePickerView view = new LanguageDialog.LanguagePickerView(activity,model.getListener()) {
            @Override
            public void onShow() {
                super.onShow();
                LanguageFragment.this.dismiss();
            }
        };
        return view.createView();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // 80% of the current screen height, the same cap LanguageDialog uses.
        return (int) (ScreenUtils.getScreenHeight(AppContext.getInstance().getCurrentActivity().getApplicationContext()) * 0.8f);
    }

    public static class LanguageViewModel extends ViewModel {
        LanguageDialog.LanguageSelectListener listener;

        public LanguageDialog.LanguageSelectListener getListener() {
            return listener;
        }

        public void setListener(LanguageDialog.LanguageSelectListener listener) {
            this.listener = listener;
        }
    }
}
