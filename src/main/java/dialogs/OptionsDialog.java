package dialogs;

import android.content.Context;
import android.widget.CheckBox;

import app.dialog3.DialogHelper;
import app.res.StringIds2;
import callbacks.CheckOption;

/**
 * Told after photos were moved into the vault: says so, and lets the user keep the choice of the
 * first option ("remember my choice") for the next time.
 */
public class OptionsDialog {
    private final Context context;
    private CheckOption[] options;

    public OptionsDialog(Context context) {
        this.context = context;
    }

    public void setOptions(CheckOption... options) {
        this.options = options;
    }

    public void show() {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(context, false);
        builder.message = context.getString(StringIds2.hideSucceeded);
        builder.positiveText = context.getString(android.R.string.ok);
        final CheckOption option = options != null && options.length > 0 ? options[0] : null;
        if (option != null) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(com.prisario.browser.R.string.gallery_remember_choice);
            checkBox.setChecked(option.isChecked());
            checkBox.setOnCheckedChangeListener((view, checked) -> option.setChecked(checked));
            builder.customView = checkBox;
        }
        DialogHelper.show(context, builder);
    }
}
