/*
 * Shows a single text field with confirm and cancel buttons and hands the text to a
 * CreateGroupCallback. A length filter and a text watcher cap the text at 120 characters. Outside
 * mode 3, a second filter rejects characters that TextFormats reports as invalid, and confirm
 * refuses text that starts with a dot. The keyboard is requested shortly after show() and hidden
 * on dismiss.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.ui.TextFormats;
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
import ui.callback.SelectionCallback;

public class InputDialog extends BaseDialog {
    private EditText inputField;
    /**
     * The visible limit. The length filter allows one more character so that the watcher can see
     * the overflow and show a message.
     */
    private final int MAX_LENGTH = 120;

    private final CreateGroupCallback callback;
    /**
     * 1 by default. Modes 2 and 4 change the title, and mode 3 turns off the character check and
     * the leading-dot check.
     */
    private final int mode;

    public InputDialog(Context context, CreateGroupCallback callback) {
        this(context, 1, callback);
    }

    public InputDialog(Context context, int mode, CreateGroupCallback callback) {
        super(context);
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Returning "" drops the whole inserted chunk after naming the offending characters; returning
     * null keeps the input as typed.
     */
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String invalidChars = TextFormats.getInvalidChars(source.toString());
        if (mode != 3 && invalidChars != null && !"".equals(invalidChars)) {
            ToastUtils.showMessage(context, String.format(context.getString(StringIds2.input_invalid_chars), invalidChars));
            return "";
        }
        return null;
    }

    /**
     * The dialog is not dismissed here; it passes itself to the callback, which decides what to
     * do.
     */
    private void onConfirm(View view) {
        String input = inputField.getText().toString();
        if (mode != 3 && input.startsWith(".")) {
            ToastUtils.showMessageRes(context, StringIds2.input_no_leading_dot);
        } else {
            callback.onInputSubmitted(this, input);
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    private void hideKeyboard(DialogInterface dialogInterface) {
        KeyboardUtils.hideSoftInput(inputField, context);
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(inputField, context);
    }

    /**
     * Picks the active callback: the fourth when exactly 4 are given, otherwise the first. A null
     * or empty array leaves the current one in place. If that callback can select, the navigation
     * bar is hidden in sticky immersive mode.
     */
    @Override
    public void setListeners(SelectionCallback... callbacks) {
        this.listeners = callbacks;
        if (callbacks != null) {
            if (callbacks.length >= 4) {
                this.currentListener = callbacks.length == 4 ? callbacks[3] : callbacks[0];
            } else if (callbacks.length >= 1) {
                this.currentListener = callbacks[0];
            }
        }
        SelectionCallback topCallback = this.currentListener;
        if (topCallback != null && topCallback.canSelect()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(StringIds.dialog_input, null);
        ViewStyleHelper.applyStyle(view);
        TextView title = view.findViewById(IdRes.input_title);
        if (mode == 2) {
            title.setText(StringIds2.input_title_mode2);
        } else if (mode == 4) {
            title.setText(StringIds2.input_title_mode4);
        }
        inputField = view.findViewById(IdRes.input_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            inputField.setHighlightColor(inputField.getResources().getColor(ColorRes.input_highlight_dark));
        } else {
            inputField.setHighlightColor(inputField.getResources().getColor(ColorRes.input_highlight_light));
        }
        inputField.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = inputField.getSelectionStart();
                int selectionEnd = inputField.getSelectionEnd();
                // Example: typing a 121st character at the end leaves the cursor at 121, so
                // characters 120 to 121 are deleted and 120 remain. With the cursor at 0 there is
                // nothing before it to delete, so that case is skipped.
                if (lastText.length() > MAX_LENGTH && selectionStart != 0) {
                    ToastUtils.showMessage(context, context.getString(StringIds2.input_too_long, MAX_LENGTH));
                    s.delete(selectionStart - 1, selectionEnd);
                    // Resetting the text moves the cursor, so it is placed at the end afterwards.
                    inputField.setText(s);
                    inputField.setSelection(s.length());
                }
            }
        });
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH + 1), (source, start, end, dest, dstart, dend) -> filterInput(source, start, end, dest, dstart, dend)});
        // The field is handed over only after its watcher and filters are attached.
        callback.bindInput(inputField);
        view.findViewById(IdRes.dialog_confirm).setOnClickListener(v -> onConfirm(v));
        view.findViewById(IdRes.dialog_cancel).setOnClickListener(v -> onCancel(v));
        setOnDismissListener(dialogInterface -> hideKeyboard(dialogInterface));
        return view;
    }

    @Override
    protected int getGravity() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // ThemeColors themes supply their own footer gravity; other themes use the base dialog's.
        return theme instanceof ThemeColors ? ((ThemeColors) theme).getFooterGravity() : super.getGravity();
    }

    @Override
    public void show() {
        super.show();
        if (inputField != null) {
            // inputField is null until the content view is built; the keyboard request is posted
            // 150 ms later on the field itself.
            inputField.postDelayed(() -> showKeyboard(), 150L);
        }
    }

    @Override
    protected boolean isSoftInputAdjust() {
        return true;
    }
}
