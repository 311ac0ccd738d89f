/*
 * Edits the private-folder sort mode and sort direction as a draft inside the dialog. When the
 * view is built, both values are read from AppPreferences. Item and arrow clicks change only the
 * local fields, and updateState redraws the icons after each change. On OK, only the settings that
 * differ are written back, and a single SortTypeEvent is posted on the default EventBus if
 * anything changed.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import res.R;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;

import ui.BaseDialog;

public class DisplayOptionsDialog extends BaseDialog implements View.OnClickListener {

    private ImageView option1Icon, option2Icon, option3Icon, option4Icon;
    private ImageView leftToggleIcon, rightToggleIcon;

    private View leftArrow, rightArrow;

    /**
     * Draft sort mode, 1 to 4. It is set only from preferences or by item clicks.
     */
    private int mode;
    /**
     * Draft direction: false means the left arrow is selected, true the right.
     */
    private boolean reversed;

    public DisplayOptionsDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean isCancelableOutside() {
        return true;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_display_options, null);
        ViewStyleHelper.applyStyle(contentView);

        // Reading preferences when the view is created discards any earlier cancelled edits.
        mode = AppPreferences.getInstance().getPrivateFolderSortType();
        reversed = AppPreferences.getInstance().isPrivateFolderSortReverse();

        contentView.findViewById(R.id.item1).setOnClickListener(this);
        contentView.findViewById(R.id.item2).setOnClickListener(this);
        contentView.findViewById(R.id.item3).setOnClickListener(this);
        contentView.findViewById(R.id.item4).setOnClickListener(this);

        leftArrow = contentView.findViewById(R.id.left_arrow);
        leftArrow.setOnClickListener(this);
        rightArrow = contentView.findViewById(R.id.right_arrow);
        rightArrow.setOnClickListener(this);

        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.ok).setOnClickListener(this);

        option1Icon = contentView.findViewById(R.id.item1_icon);
        option2Icon = contentView.findViewById(R.id.item2_icon);
        option3Icon = contentView.findViewById(R.id.item3_icon);
        option4Icon = contentView.findViewById(R.id.item4_icon);

        leftToggleIcon = contentView.findViewById(R.id.arrow_left_icon);
        rightToggleIcon = contentView.findViewById(R.id.arrow_right_icon);

        updateState();

        return contentView;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DetailDialog.createBackground(ThemeManager.getInstance().getTheme().getDialogColor());
    }

    /**
     * Clears all four item icons before selecting one. A mode outside 1 to 4 would leave none of
     * them selected.
     */
    private void updateState() {
        option1Icon.setSelected(false);
        option2Icon.setSelected(false);
        option3Icon.setSelected(false);
        option4Icon.setSelected(false);

        leftToggleIcon.setSelected(!reversed);
        rightToggleIcon.setSelected(reversed);

        // Mode values do not follow the item order: item1 is mode 3, item2 mode 1, item3 mode 2
        switch (mode) {
            case 1:
                option2Icon.setSelected(true);
                break;
            case 2:
                option3Icon.setSelected(true);
                break;
            case 3:
                option1Icon.setSelected(true);
                break;
            case 4:
                option4Icon.setSelected(true);
                break;
        }

        // Mode 4 disables both arrows and dims them to 30% opacity. The reversed flag keeps its
        // value and is still compared on OK.
        boolean canSelectOrder = (mode != 4);
        leftArrow.setEnabled(canSelectOrder);
        leftArrow.setAlpha(canSelectOrder ? 1.0f : 0.3f);
        rightArrow.setEnabled(canSelectOrder);
        rightArrow.setAlpha(canSelectOrder ? 1.0f : 0.3f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item1) {
            mode = 3;
            updateState();
        } else if (id == R.id.item2) {
            mode = 1;
            updateState();
        } else if (id == R.id.item3) {
            mode = 2;
            updateState();
        } else if (id == R.id.item4) {
            mode = 4;
            updateState();
        } else if (id == R.id.left_arrow) {
            reversed = false;
            updateState();
        } else if (id == R.id.right_arrow) {
            reversed = true;
            updateState();
        } else if (id == R.id.ok) {
            // Tracks whether either setting was written, so that at most one event is posted even
            // when both change.
            boolean changed = false;

            if (mode != AppPreferences.getInstance().getPrivateFolderSortType()) {
                AppPreferences.getInstance().setPrivateFolderSortType(mode);
                changed = true;
            }

            if (reversed != AppPreferences.getInstance().isPrivateFolderSortReverse()) {
                // The preference only offers a toggle. It is called only when the stored value
                // differs from reversed, so one flip leaves it equal to reversed. For example,
                // stored false and reversed true gives true after the toggle.
                AppPreferences.getInstance().togglePrivateFolderSortReverse();
                changed = true;
            }

            if (changed) {
                // Posting only on a real change spares subscribers from re-sorting when OK is
                // pressed without any edits.
                EventBus.getDefault().post(SortTypeEvent.create());
            }

            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }
}
