package theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.AppContext;

/**
 * Colours and backgrounds of the file-access dialogs (app.filedialog): a light rounded card with
 * dark text and buttons in the app's accent colour.
 */
public class DialogTheme {
    private static final DialogTheme instance = new DialogTheme();

    public static DialogTheme getInstance() {
        return instance;
    }

    public Drawable getDialogBackground() {
        GradientDrawable drawable = new GradientDrawable();
        float density = AppContext.getInstance().getContext().getResources().getDisplayMetrics().density;
        drawable.setCornerRadius(12 * density);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    public int getTitleTextColor() {
        return 0xDE000000;
    }

    public int getContentTextColor() {
        return 0x8A000000;
    }

    public int getButtonTextColor() {
        return 0xff1976d2;
    }

    /**
     * Null keeps the progress bar's own drawable.
     */
    public Drawable getProgressDrawable() {
        return null;
    }
}
