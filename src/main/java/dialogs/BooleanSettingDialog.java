/*
 * Shows a bottom-anchored two-choice dialog for AppFlags.showHidden. The off and on rows change a
 * local draft value, and confirm commits it. The draft starts from the flag each time the content
 * view is built, and updateIcons mirrors it onto the two check icons. Only a confirm with a
 * changed value writes preferences, updates the flag and posts a SettingsChangedEvent; cancel
 * discards the draft.
 */
package dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;
import app.data2.SettingsChangedEvent;

import ui.BaseDialog;

import theme.ThemeManager;

public class BooleanSettingDialog extends BaseDialog implements View.OnClickListener {
    private ImageView offIcon;
    private ImageView onIcon;
    /**
     * Draft choice; true selects the on icon. It is not stored anywhere until confirm.
     */
    private boolean enabled;

    public BooleanSettingDialog(Context context) {
        super(context);
    }

    private void updateIcons() {
        // Exactly one icon is selected at a time: with enabled false, offIcon is selected and
        // onIcon is cleared.
        offIcon.setSelected(!enabled);
        onIcon.setSelected(enabled);
    }

    @Override
    protected Drawable createBackground() {
        return DetailDialog.getIconDrawable(ThemeManager.getInstance().getTheme().isDarkTheme());
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialogBooleanSetting, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.settingOffLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.settingOnLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.confirmButton).setOnClickListener(this);
        contentView.findViewById(IdRes.cancelButton).setOnClickListener(this);
        offIcon = contentView.findViewById(IdRes.settingOffCheck);
        onIcon = contentView.findViewById(IdRes.settingOnCheck);
        // Seeded from the live flag, so reopening shows the current setting rather than an earlier
        // unconfirmed draft.
        enabled = AppFlags.showHidden;
        updateIcons();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.settingOffLayout) {
            enabled = false;
            updateIcons();
        } else if (id == IdRes.settingOnLayout) {
            enabled = true;
            updateIcons();
        } else if (id == IdRes.confirmButton) {
            // Skips the write and the event when the draft equals the flag, so confirming an
            // unchanged value only closes the dialog.
            if (enabled != AppFlags.showHidden) {
                AppPreferences.getInstance().setBottomToTopSlide(enabled);
                // The flag is set before the event is posted, so subscribers that read
                // AppFlags.showHidden see the new value.
                AppFlags.showHidden = enabled;
                EventBus.getDefault().post(new SettingsChangedEvent());
            }
            dismiss();
        } else if (id == IdRes.cancelButton) {
            dismiss();
        }
    }

    @Override
    protected boolean isBottom() {
        return true;
    }
}
