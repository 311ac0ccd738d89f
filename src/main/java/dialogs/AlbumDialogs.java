/*
 * Confirmation dialog with a check icon that the user can toggle. Its message uses singular or
 * plural wording, chosen by count, and switches to a "checked" wording while the icon is selected.
 * Confirm reports the icon's current selected state to the listener. Both buttons call onShow, and
 * the anonymous subclass built in the constructor overrides onShow to dismiss the host dialog, so
 * onShow acts as the close hook.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.module.theme.view.ColorImageView;

import ui.BaseDialog;
import ui.DialogPart;

public class AlbumDialogs  extends BaseDialog {
    public AlbumDialogs(Context context, int selected, String name, AlbumListener listener) {
        super(context);
        // Overriding onShow ties the part's close action to this dialog. Without it, the buttons
        // would not dismiss anything.
        footer=new AlbumDialogBase(context,selected,name,listener){
            @Override
            public void onShow() {
                super.onShow();
                AlbumDialogs.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }


    public static class AlbumDialogBase extends DialogPart {

        /**
         * Number of items the message refers to. Any value above 1 selects the plural strings.
         */
        private final int count;
        private final String name;
        private final AlbumListener listener;

        public AlbumDialogBase(Context context, int count, String name, AlbumListener listener) {
            super(context);
            this.count = count;
            this.name = name;
            this.listener = listener;
        }

        /**
         * Flips the icon and rewrites the message to match. For example, with count 1 and the icon
         * unselected, a tap selects it and shows check_message_checked_one with the count and
         * name.
         */
        private void toggleSelection(ColorImageView iconView, TextView contentView, View view) {
            boolean selected = iconView.isSelected();
            selected = !selected;
            iconView.setSelected(selected);
            iconView.setColorEnabled(selected);
            if (!selected) {
                contentView.setText(context.getString(count > 1 ? StringIds2.check_message_many : StringIds2.check_message_one, count, name));
            } else {
                contentView.setText(context.getString(count > 1 ? StringIds2.check_message_checked_many : StringIds2.check_message_checked_one, count, name));
            }
        }

    /**
     * The dialog closes before the listener runs. The listener receives the state the icon held at
     * the moment of the tap.
     */
    private void onConfirmClick(ColorImageView iconView, View view) {
        this.onShow();
        if (listener != null) {
            listener.onToggle(iconView.isSelected());
        }
    }

    private void onCancelClick(View view) {
        this.onShow();
    }

    @Override
    public View createView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_check, null);
        ViewStyleHelper.applyStyle(contentView);
        TextView contentView1 = contentView.findViewById(IdRes.dialog_content);
        ((TextView) contentView.findViewById(IdRes.dialog_check_label))
                .setText(context.getString(StringIds2.check_label));
        contentView1.setText(context.getString(count > 1 ? StringIds2.check_message_many : StringIds2.check_message_one, count, name));
        ColorImageView iconView = contentView.findViewById(IdRes.dialog_check);
        // The icon starts unselected and uncolored, which matches the unchecked message set just
        // above.
        iconView.setColorEnabled(false);
        iconView.setOnClickListener(view -> toggleSelection(iconView, contentView1, view));
        contentView.findViewById(IdRes.dialog_confirm).setOnClickListener(e -> onConfirmClick(iconView, e));
        contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(e -> onCancelClick(e));
        return contentView;
    }
}

    /**
     * Called once on confirm with whether the check icon was selected. Cancel does not call it.
     */
    public interface AlbumListener {
        void onToggle(boolean selected);
    }

}
