/*
 * Shows a seek bar that sets the alpha of a shadow overlay as 0.6 * progress / 100, so 50 gives
 * 0.3 and 100 gives 0.6. The value is loaded from ConfigManager and written back on every progress
 * change, so there is no confirm or cancel step.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.storage2.ConfigManager;

import theme.ThemeManager;
import com.prisario.browser.R;

public class TransparencyDialog {

    private final Activity activity;
    private DialogHelper.DialogBuilder dialogBuilder;
    private View dialogView;
    private final DialogHelper dialog;
    private View shadowView;

    public TransparencyDialog(Activity activity) {
        this.activity = activity;
        initViews();
        initDialogConfig();
        dialog = new DialogHelper(activity, dialogBuilder);
    }

    private void initDialogConfig() {
        dialogBuilder = BrowserUtils2.createDialogBuilder(activity);
        dialogBuilder.customView = dialogView;
    }

    private void initViews() {
        dialogView = View.inflate(activity, R.layout.dialog_transparency, null);
        AppCompatSeekBar sb = dialogView.findViewById(R.id.sb);
        shadowView = dialogView.findViewById(R.id.shadowView);
        int transparency = ConfigManager.getInstance().getTransparency();
        // The listener is attached only after this initial setProgress, so loading the stored
        // value does not write it straight back.
        sb.setProgress(transparency);
        shadowView.setAlpha(0.6f * transparency / 100);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowView.setAlpha(0.6f * seekBar.getProgress() / 100);
                // Saved on every change, including each step of a drag.
                ConfigManager.getInstance().setTransparency(seekBar.getProgress());
            }
        });
    }

    /**
     * Clears the left, right and bottom margins only when the custom view holds LinearLayout
     * params; any other params, or none, leave the view untouched.
     */
    protected void updateLayout() {
        ViewGroup.LayoutParams params = dialogBuilder.customView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = ((LinearLayout.LayoutParams) params);
            p.leftMargin = 0;
            p.rightMargin = 0;
            p.bottomMargin = 0;
            dialogBuilder.customView.setLayoutParams(p);
        }
    }

    public void show() {
        // The icon is resolved again on every show, against the activity's theme.
        dialogBuilder.icon = ResourcesCompat.getDrawable(activity.getResources(), BrowserUtils2.getIconResource(), activity.getTheme());
        ThemeManager.getInstance().applyViewTheme(dialogBuilder.customView);
        dialog.show();
        updateLayout();
    }
}
