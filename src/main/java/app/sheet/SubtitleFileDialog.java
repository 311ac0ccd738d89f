/*
 * Shows a small sheet from the file-access layout with confirm and cancel buttons, drawn on a
 * rounded background. Confirm opens the all-files-access settings and then dismisses the sheet;
 * cancel only dismisses it.
 */
package app.sheet;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import app.music.util.StorageAccessHelper;

import util.AppContext;
import app.util2.DensityUtils;

/**
 * Offers to open the all-files-access settings.
 */
public class SubtitleFileDialog extends ThemedFragment implements View.OnClickListener {
    public static SubtitleFileDialog create() {
        return new SubtitleFileDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the confirm and cancel buttons are wired; the rest of the layout is static.
        View root = inflater.inflate(LayoutRes.dialogFileAccess, null);
        root.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        root.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        return root;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable background = new GradientDrawable();
        // A fixed color resource is used instead of the theme's dialog background, so this sheet
        // looks the same in every theme.
        background.setColor(hostActivity.getResources().getColor(ColorRes.dialogBackground));
        // A 12dp radius is converted to pixels using the application's display density.
        background.setCornerRadius(DensityUtils.dp2px(AppContext.getInstance().getApplication(), 12f));
        return background;
    }

    @Override
    public boolean isLightNavigationBar() {
        // Returns false no matter how light the current theme is, unlike the theme-based value in
        // ThemedFragment.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.confirmButton) {
            // The settings screen is launched first and the sheet is dismissed after it.
            StorageAccessHelper.openAllFilesAccessSettings(hostActivity, 111);
            dismiss();
        } else if (id == ViewIds.cancelButton) {
            dismiss();
        }
    }
}
