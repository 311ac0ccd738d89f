/*
 * Shows a titled message with a confirm button and an optional cancel button as a dialog fragment.
 * newInstance does not put its arguments on the fragment. Instead it writes them into a
 * MessageViewModel held in the activity's view model store, and createView fetches that view model
 * from the same store and copies its values into fields. Because the store belongs to the
 * activity, the latest newInstance call on that activity decides what a MessageDialog there shows.
 * Both buttons dismiss the dialog, but only confirm then calls the listener.
 */
package dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import ui.BaseDialogFragment;

public class MessageDialog extends BaseDialogFragment {
    private String titleText, messageText;
    private View.OnClickListener clickListener;
    private boolean singleButton;

    public static MessageDialog newInstance(BaseActivity baseActivity, String title, String message, boolean isSingleButton, View.OnClickListener listener) {
        MessageDialog dialog = new MessageDialog();
        ViewModelProvider viewModelProvider = new ViewModelProvider(baseActivity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication()));
        MessageViewModel viewModel = viewModelProvider.get(MessageViewModel.class);
        viewModel.setListener(listener);
        // The title goes into the view model's message field and the message into its title field.
        // createView reads them back crossed in the same way, so each text still lands in its own
        // view; changing only one side would swap them.
        viewModel.setMessage(title);
        viewModel.setTitle(message);
        viewModel.setSingleButton(isSingleButton);
        return dialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This uses the activity's store and default key, so it gets the instance that newInstance
        // filled. If none exists yet, a new empty one is made, and the dialog shows the layout's
        // own texts, both buttons and a null listener.
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        MessageViewModel viewModel = viewModelProvider.get(MessageViewModel.class);
        clickListener = viewModel.getListener();
        titleText = viewModel.getMessage();
        messageText = viewModel.getTitle();
        singleButton = viewModel.isSingleButton();
        View view = inflater.inflate(StringIds.dialog_message, null);
        ViewStyleHelper.applyStyle(view);
        // A null or empty text leaves the layout's own text in place instead of blanking it.
        if (!TextUtils.isEmpty(titleText)) {
            ((TextView) view.findViewById(IdRes.dialog_title)).setText(titleText);
        }
        if (!TextUtils.isEmpty(messageText)) {
            ((TextView) view.findViewById(IdRes.dialog_message)).setText(messageText);
        }
        TextView confirmButton = view.findViewById(IdRes.dialog_confirm);
        TextView cancelButton = view.findViewById(IdRes.dialog_cancel);
        // With a single button only cancel is hidden; its click listener is still set below, but
        // the view is gone.
        if (singleButton) {
            cancelButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        return view;
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public static class MessageViewModel extends ViewModel {
        private String title;
        private String message;
        private View.OnClickListener listener;
        private boolean singleButton;

        public View.OnClickListener getListener() {
            return listener;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSingleButton() {
            return singleButton;
        }

        public void setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
