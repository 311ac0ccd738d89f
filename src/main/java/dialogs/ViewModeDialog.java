/*
 * Bottom sheet for choosing a sort type stored through AppPreferences.getAddressSortType.
 * ViewModeView keeps the choice as an int mode read from preferences when it is constructed and
 * marks one of three check icons for it. On confirm it writes the mode back and posts a
 * SortTypeEvent before closing through onShow. ViewModeDialog and ViewModeSheetFragment override
 * onShow to close their host.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;

import ui.BaseDialog;
import ui.DialogPart;

import theme.ThemeManager;

public class ViewModeDialog extends BaseDialog {

    public ViewModeDialog(Context context) {
        super(context);
        // onShow here only dismisses; both confirm and cancel reach it.
        footer = new ViewModeView(context) {
            @Override
            public void onShow() {
                ViewModeDialog.this.dismiss();
            }
        };
    }


    @Override
    protected View createContentView() {
        return footer.createView();
    }

    @Override
    protected Drawable createBackground() {
        return DetailDialog.getIconDrawable(ThemeManager.getInstance().getTheme().isDarkTheme());
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    public static class ViewModeView extends DialogPart {
        private ImageView defaultOption;
        private ImageView secondOption;
        private ImageView thirdOption;
        /**
         * Draft sort type, read once in the constructor, so a second createView on the same
         * instance keeps the current draft.
         */
        private int mode;

        public ViewModeView(Context context) {
            super(context);
            mode = AppPreferences.getInstance().getAddressSortType();
        }

        private void updateIcons() {
            // Clears all three first so that exactly one ends up selected.
            defaultOption.setSelected(false);
            secondOption.setSelected(false);
            thirdOption.setSelected(false);
            // Only 2 and 7 have their own icons; any other value, such as 0, 1 or an unlisted 5,
            // shows the default option checked.
            switch (mode) {
                case 2:
                    secondOption.setSelected(true);
                    break;
                case 7:
                    thirdOption.setSelected(true);
                    break;
                default:
                    defaultOption.setSelected(true);
                    break;
            }
        }

        @Override
        public View createView() {
            View contentView = LayoutInflater.from(context).inflate(StringIds.dialogSortType, null);
            ViewStyleHelper.applyStyle(contentView);
            contentView.findViewById(IdRes.sortTypeDefault).setOnClickListener(this);
            contentView.findViewById(IdRes.sortTypeSecond).setOnClickListener(this);
            contentView.findViewById(IdRes.sortTypeThird).setOnClickListener(this);
            contentView.findViewById(IdRes.confirmButton).setOnClickListener(this);
            contentView.findViewById(IdRes.cancelButton).setOnClickListener(this);
            defaultOption = contentView.findViewById(IdRes.sortTypeDefaultCheck);
            secondOption = contentView.findViewById(IdRes.sortTypeSecondCheck);
            thirdOption = contentView.findViewById(IdRes.sortTypeThirdCheck);
            updateIcons();
            return contentView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.sortTypeNone) {
                mode = 0;
                updateIcons();
            } else if (id == IdRes.sortTypeDefault) {
                // The default row stores 1, and updateIcons also shows any unmatched value on that
                // row.
                mode = 1;
                updateIcons();
            } else if (id == IdRes.sortTypeSecond) {
                mode = 2;
                updateIcons();
            } else if (id == IdRes.sortTypeThird) {
                mode = 7;
                updateIcons();
            } else if (id == IdRes.confirmButton) {
                // Writes and posts on every confirm, even if mode is unchanged; a stored 5 with no
                // tap is written back as 5.
                AppPreferences.getInstance().setAddressSortType(mode);
                EventBus.getDefault().post(SortTypeEvent.create());
                // onShow comes last, so the preference is stored and the event posted before the
                // host closes.
                onShow();
            } else if (id == IdRes.cancelButton) {
                // Cancel closes without writing, and the draft is dropped with the view.
                onShow();
            }
        }
    }
}
