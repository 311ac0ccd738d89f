/*
 * Fragment form of the same on/off picker for AppFlags.showHidden. onCreateContentView seeds a
 * draft from the flag and marks the matching icon, and the off and on rows edit the draft. Confirm
 * persists the draft through setBottomToTopSlide, updates the flag and posts a
 * SettingsChangedEvent, but only when the draft differs from the flag. Both confirm and cancel
 * dismiss the fragment.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import org.greenrobot.eventbus.EventBus;
import app.data2.SettingsChangedEvent;

import ui.BaseDialogFragment;

public class BooleanSettingFragment extends BaseDialogFragment implements View.OnClickListener {
    private ImageView firstIcon;
    private ImageView secondIcon;
    /**
     * Draft value; firstIcon shows false and secondIcon shows true.
     */
    private boolean enabled;


    public static BooleanSettingFragment newInstance() {
        return new BooleanSettingFragment();
    }

    private void updateIcons() {
        firstIcon.setSelected(!enabled);
        secondIcon.setSelected(enabled);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(StringIds.dialogBooleanSetting, null);
        ViewStyleHelper.applyStyle(contentView);
        contentView.findViewById(IdRes.settingOffLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.settingOnLayout).setOnClickListener(this);
        contentView.findViewById(IdRes.confirmButton).setOnClickListener(this);
        contentView.findViewById(IdRes.cancelButton).setOnClickListener(this);
        firstIcon = contentView.findViewById(IdRes.settingOffCheck);
        secondIcon = contentView.findViewById(IdRes.settingOnCheck);
        // Re-read each time the view is created, so a recreated view drops any unconfirmed choice.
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
            // For example, with the flag true and the draft true, nothing is written or posted and
            // the fragment just closes.
            if (enabled != AppFlags.showHidden) {
                AppPreferences.getInstance().setBottomToTopSlide(enabled);
                // The flag is set before posting, so event subscribers read the new value.
                AppFlags.showHidden = enabled;
                EventBus.getDefault().post(new SettingsChangedEvent());
            }
            dismiss();
        } else if (id == IdRes.cancelButton) {
            dismiss();
        }
    }
}
