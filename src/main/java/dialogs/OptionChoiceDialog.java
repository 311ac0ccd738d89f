/*
 * Lets the user pick a column count from 2 to 5 for one of two grid settings, chosen by mode. Mode
 * 0 edits GridConfig's span count and offers only 2 to 4; any other mode edits GridConfig's count
 * and offers all four options. Clicking an option only moves the highlight in selectedOption. OK
 * writes a changed value to GridConfig and AppPreferences and posts GridColumnsEvent or
 * ListColumnsEvent. Both OK and cancel close the dialog, which is placed at the bottom with a
 * theme-dependent background.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.album.GridConfig;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;

import org.greenrobot.eventbus.EventBus;
import event.GridColumnsEvent;
import event.ListColumnsEvent;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import theme.ThemeManager;

import ui.BaseDialog;

public class OptionChoiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * 0 selects the span-count setting; any other value selects the count setting.
     */
    private final int mode;
    private ImageView option2Icon;
    private ImageView option3Icon;
    private ImageView option4Icon;
    private ImageView option5Icon;
    /**
     * Holds the column number itself, from 2 to 5, not a list position.
     */
    private int selectedOption;

    public OptionChoiceDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Clears all icons, then selects the one whose number equals selectedOption; a stored value
     * outside 2 to 5 leaves none selected.
     */
    private void refreshOptions() {
        option2Icon.setSelected(false);
        option3Icon.setSelected(false);
        option4Icon.setSelected(false);
        option5Icon.setSelected(false);
        switch (selectedOption) {
            case 2:
                option2Icon.setSelected(true);
                return;
            case 3:
                option3Icon.setSelected(true);
                return;
            case 4:
                option4Icon.setSelected(true);
                return;
            case 5:
                option5Icon.setSelected(true);
                return;
            default:
        }
    }

    @Override
    protected Drawable createBackground() {
        // Passes whether the current theme is light, so the drawable follows it.
        return DetailDialog.getIconDrawable(ThemeManager.getInstance().getTheme().isLightTheme());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(LayoutIds.dialog_option_choice, null);
        ViewStyleHelper.applyStyle(view);
        if (mode == 0) {
            selectedOption = GridConfig.getInstance().getSpanCount();
            // Only the fifth option is hidden. Its click listener is still set below, but a view
            // that is gone receives no clicks.
            view.findViewById(IdRes.column_option_5).setVisibility(View.GONE);
        } else {
            selectedOption = GridConfig.getInstance().getCount();
        }
        view.findViewById(IdRes.column_option_2).setOnClickListener(this);
        view.findViewById(IdRes.column_option_3).setOnClickListener(this);
        view.findViewById(IdRes.column_option_4).setOnClickListener(this);
        view.findViewById(IdRes.column_option_5).setOnClickListener(this);
        view.findViewById(IdRes.dialog_ok).setOnClickListener(this);
        view.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
        option2Icon = view.findViewById(IdRes.column_option_2_check);
        option3Icon = view.findViewById(IdRes.column_option_3_check);
        option4Icon = view.findViewById(IdRes.column_option_4_check);
        option5Icon = view.findViewById(IdRes.column_option_5_check);
        ((TextView) view.findViewById(IdRes.column_option_2_text)).setText(this.context.getString(StringIds.column_count, String.valueOf(2)));
        ((TextView) view.findViewById(IdRes.column_option_3_text)).setText(this.context.getString(StringIds.column_count, String.valueOf(3)));
        ((TextView) view.findViewById(IdRes.column_option_4_text)).setText(this.context.getString(StringIds.column_count, String.valueOf(4)));
        ((TextView) view.findViewById(IdRes.column_option_5_text)).setText(this.context.getString(StringIds.column_count, String.valueOf(5)));
        refreshOptions();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.column_option_2) {
            selectedOption = 2;
            refreshOptions();
        } else if (id == IdRes.column_option_3) {
            selectedOption = 3;
            refreshOptions();
        } else if (id == IdRes.column_option_4) {
            selectedOption = 4;
            refreshOptions();
        } else if (id == IdRes.column_option_5) {
            selectedOption = 5;
            refreshOptions();
        } else if (id == IdRes.dialog_ok) {
            if (mode == 0) {
                // Skips the write and the event when the choice equals the current value; for
                // example, keeping 3 columns and pressing OK only closes the dialog.
                if (selectedOption != GridConfig.getInstance().getSpanCount()) {
                    // setMode receives the new span count, the same number is saved as the album
                    // view size, and GridColumnsEvent is posted only after both are updated.
                    GridConfig.getInstance().setMode(selectedOption);
                    AppPreferences.getInstance().setAlbumViewSize(selectedOption);
                    EventBus.getDefault().post(new GridColumnsEvent());
                }
            } else if (selectedOption != GridConfig.getInstance().getCount()) {
                GridConfig.getInstance().setCount(selectedOption);
                AppPreferences.getInstance().setColumnsSize(selectedOption);
                EventBus.getDefault().post(new ListColumnsEvent());
            }
            // Closes whether or not anything changed.
            dismiss();
        } else if (id == IdRes.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    protected boolean isBottom() {
        return true;
    }
}
