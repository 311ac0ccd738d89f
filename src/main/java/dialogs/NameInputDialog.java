/*
 * Dialog that collects a short name for creating or renaming and hands the typed text to a
 * CreateGroupCallback. createContentView sets the title by mode, limits input to 15 characters and
 * lets the callback bind to the field. show focuses the field and raises the keyboard after a
 * delay, and dismissing hides the keyboard again. Confirm does not dismiss the dialog itself; that
 * is left to the callback.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.ui.ViewStyleHelper;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.theme.ThemeColors;

import theme.Theme;
import theme.ThemeManager;

import util.KeyboardUtils;
import util.ToastUtils;

import ui.BaseDialog;
import ui.callback.CreateGroupCallback;

public class NameInputDialog extends BaseDialog {

    private EditText inputField;
    private final CreateGroupCallback callback;
    /**
     * 0 means rename and 1 means new name. Only the title text depends on it.
     */
    private final int mode;
    private final int maxLength = 15;

    public NameInputDialog(Context context, boolean isUpdate, CreateGroupCallback callback) {
        super(context);
        this.callback = callback;
        this.mode = isUpdate ? 0 : 1;
    }

    private void onConfirmClick(View view) {
        String inputText = inputField.getText().toString();
        // Reject names made of whitespace only
        if (!inputText.isEmpty() && TextUtils.isEmpty(inputText.trim())) {
            ToastUtils.showMessageRes(context, StringIds2.name_blank);
            return;
        }
        callback.onInputSubmitted(this, inputText);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        KeyboardUtils.hideSoftInput(inputField, context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_name_input, null);
        ViewStyleHelper.applyStyle(contentView);
        TextView titleText = contentView.findViewById(IdRes.input_title);
        if (mode == 1) {
            titleText.setText(StringIds2.title_new_name);
        } else if (mode == 0) {
            titleText.setText(StringIds2.title_rename);
        }
        inputField = contentView.findViewById(IdRes.input_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            inputField.setHighlightColor(inputField.getResources().getColor(ColorRes.highlight_dark));
        } else {
            inputField.setHighlightColor(inputField.getResources().getColor(ColorRes.highlight_light));
        }
        inputField.addTextChangedListener(
                new TextWatcher() {
                    private CharSequence lastText;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        lastText = s;
                    }

                    // The length filter admits 16 characters so this watcher can see the overflow.
                    // Typing a 16th character at the end gives selection 16, so delete(15, 16)
                    // removes it, a toast names the limit of 15, and the cursor moves to the end.
                    // With the cursor at 0, nothing is removed.
                    @Override
                    public void afterTextChanged(Editable s) {
                        int selectionStart = inputField.getSelectionStart();
                        int selectionEnd = inputField.getSelectionEnd();
                        if (lastText.length() > maxLength && selectionStart != 0) {
                            ToastUtils.showText(context, context.getString(StringIds2.max_length_reached, maxLength));
                            s.delete(selectionStart - 1, selectionEnd);
                            inputField.setText(s);
                            inputField.setSelection(s.length());
                        }
                    }
                });
        // Set one above the limit so that afterTextChanged sees the extra character and shows the
        // message, instead of the filter dropping input silently.
        inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength + 1)});
        callback.bindInput(inputField);
        contentView.findViewById(IdRes.dialog_ok).setOnClickListener(this::onConfirmClick);
        contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(this::onCancelClick);
        setOnDismissListener(this::onDialogDismissed);
        return contentView;
    }

    @Override
    protected boolean isSoftInputAdjust() {
        return true;
    }

    @Override
    protected int getGravity() {
        // Only ThemeColors themes supply a footer gravity. Any other theme uses the base dialog's
        // gravity.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme instanceof ThemeColors) {
            return ((ThemeColors) theme).getFooterGravity();
        }
        return super.getGravity();
    }

    @Override
    public void show() {
        super.show();
        if (inputField != null) {
            // Focusing is posted 150 ms later through the field. The null check skips it when the
            // content view has not been built.
            inputField.postDelayed(this::focusInput, 150L);
        }
    }

    private void focusInput() {
        KeyboardUtils.showSoftInput(inputField, context);
    }
}
