/*
 * Builds a plain Dialog whose content is a vertical column with two rows of text. One row saves
 * the collage through activity.saveCollage, and the other calls activity.clearOperation. Both rows
 * close the dialog before they act. show, dismiss and isShowing pass straight through to the one
 * Dialog built in the constructor, so the same menu can be shown again.
 */
package tool;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;

/**
 * The collage's menu: save the picture, or clear the drawing-free selection and close the menu.
 */
public class MenuDialog {
    private final Dialog dialog;

    public MenuDialog(final CollageActivity activity) {
        dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding for each row, converted to pixels.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        TextView save = new TextView(activity);
        save.setText(R.string.editor_menu_save);
        save.setPadding(padding, padding, padding, padding);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the save starts.
                dialog.dismiss();
                activity.saveCollage();
            }
        });
        layout.addView(save);
        TextView deselect = new TextView(activity);
        deselect.setText(R.string.editor_menu_deselect);
        deselect.setPadding(padding, padding, padding, padding);
        deselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.clearOperation();
            }
        });
        layout.addView(deselect);
        dialog.setContentView(layout);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
