/*
 * Base class for editor screens that report themselves as editors rather than the home screen and
 * take their theme color from the primary color resource. showPreviewImage makes the preview_image
 * overlay visible and loads a photo into it. dispatchTouchEvent hides that overlay again when a
 * gesture ends, so a preview stays up only while the finger is down. Before the superclass
 * onCreate work runs, any ShopActivity in the app's tracked activity list is finished.
 */
package com.prisario.photoeditor.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.ShopActivity;

import app.photoeditor.dialog.ChoiceDialog;
import app.photoeditor.dialog.ConfirmCallback;
import app.res.ColorRes;
import app.res.IdRes;
import loader.ImageLoader;
import helper.SettingsManager;
import util.AppContext;

import java.util.List;

public abstract class BaseEditorActivity extends BaseActivity {

    protected boolean editorFlag;

    @Override
    protected boolean isEditorScreen() {
        return true;
    }

    @Override
    protected boolean isHomeScreen() {
        return false;
    }

    @Override
    public int getThemeColor() {
        return ContextCompat.getColor(this, ColorRes.primary);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Hiding here, before the event reaches any child view, means the overlay closes on
        // release, cancel or an outside touch even when a child consumes the event.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
            hideOverlayView();
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void setFeatureBeforeSuperOnCreate(Bundle bundle) {
        super.setFeatureBeforeSuperOnCreate(bundle);
        // Close any shop screens still open behind the editor
        List<Activity> activities = AppContext.getInstance().getActivities();
        // Each matching activity gets finish(); other activity types in the list are left alone.
        for (Activity activity : activities) {
            if (activity instanceof ShopActivity)
                activity.finish();

        }
    }

    /**
     * Each call builds a new ChoiceDialog, so calling it twice stacks two dialogs.
     */
    public void showOptionDialog(boolean needGoHome, ConfirmCallback confirmCallback) {
        ChoiceDialog option = new ChoiceDialog(this, needGoHome);
        option.setListener(confirmCallback);
        option.show();
    }

    public void hideOverlayView() {
        ImageView overlay = findViewById(IdRes.preview_image);
        // The visibility check avoids a redundant setVisibility on every touch-up; layouts without
        // preview_image make this a no-op.
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
        }
    }

    public void showPreviewImage(ImageEntity imageEntity) {
        ImageView overlay = findViewById(IdRes.preview_image);
        // Layouts without the overlay skip both the load and the settings change, so imageEntity
        // is only read when the view exists.
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, imageEntity.getPath(), 0, overlay);
            // Turning the preview tip off after the first preview means the hint is not offered
            // again.
            SettingsManager.getInstance().setPreviewTipEnabled(false);
        }
    }
}
