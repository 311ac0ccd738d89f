/*
 * Presents a two-option radio dialog that edits one boolean held by a ChoiceListener. When the
 * view is built, the current value is copied from the listener into a local selection. Option
 * clicks change only that local copy. OK writes it back through save, and only when it differs
 * from the stored value. The constructor's type argument picks which pair of labels appears.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.ViewStyleHelper;
import res.R;

import theme.ThemeManager;

import ui.BaseDialog;

public class BooleanChoiceDialog extends BaseDialog implements View.OnClickListener {
    private ImageView trueIcon, falseIcon;

    private final BooleanChoiceDialog.ChoiceListener listener;

    /**
     * Picks the label pair: 1 and 2 each have their own texts, and any other value uses the
     * default pair.
     */
    private final int type;

    /**
     * Pending choice, true meaning the "yes" row. It stays local until OK is pressed.
     */
    private boolean selected;

    public BooleanChoiceDialog(Context context, int type, BooleanChoiceDialog.ChoiceListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected boolean isCancelableOutside() {
        return true;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_boolean_choice, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(R.id.option_yes).setOnClickListener(this);
        contentView.findViewById(R.id.option_no).setOnClickListener(this);
        contentView.findViewById(R.id.ok).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        trueIcon = contentView.findViewById(R.id.radio_option_yes);
        falseIcon = contentView.findViewById(R.id.radio_option_no);
        TextView option1Label = contentView.findViewById(R.id.label_option_yes);
        TextView option2Label = contentView.findViewById(R.id.label_option_no);

        switch (type) {
            case 1:
                option1Label.setText(context.getString(R.string.enable_fully_automatically));
                option2Label.setText(context.getString(R.string.only_remind_me_to_update));
                break;
            case 2:
                option1Label.setText(context.getString(R.string.disable));
                option2Label.setText(context.getString(R.string.enable));
                break;
            default:
                option1Label.setText(context.getString(R.string.disable));
                option2Label.setText(context.getString(R.string.only_remind_me_to_update));
                break;
        }

        // Seeding from the listener each time the view is built makes the dialog open on the
        // stored value, not on a previous unsaved choice.
        selected = listener.isSelected();
        updateIcons();

        return contentView;
    }

    /**
     * Keeps the two radio icons mutually exclusive: exactly one of them shows as selected.
     */
    private void updateIcons() {
        trueIcon.setSelected(selected);
        falseIcon.setSelected(!selected);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DetailDialog.createBackground(ThemeManager.getInstance().getTheme().getDialogColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option_yes) {
            selected = true;
            updateIcons();
        } else if (id == R.id.option_no) {
            selected = false;
            updateIcons();
        } else if (id == R.id.ok) {
            // For example, if the stored value is true and the user picks "no" then "yes" again,
            // nothing is saved.
            if (selected != listener.isSelected()) {
                listener.save(selected);
            }
            dismiss();
        } else if (id == R.id.cancel) {
            // Cancel drops the pending choice, because only the OK branch calls save.
            dismiss();
        }
    }
    /**
     * Supplies the stored value and persists a new one. save is called only with a value that
     * differs from isSelected().
     */
    public interface ChoiceListener {
        boolean isSelected();

        void save(boolean value);
    }
}
