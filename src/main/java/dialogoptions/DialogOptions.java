package dialogoptions;

import android.content.Context;

import app.dialog3.DialogHelper;

/**
 * What app.util.DialogUtil asks of a dialog's look: fullscreen/floating, size mode, centred text,
 * dark mode, and a last say over the builder.
 */
public interface DialogOptions {

    boolean isFullscreenMode();

    boolean isFloating();

    int getSizeMode();

    boolean isCentered();

    boolean isDarkMode();

    void configure(Context context, DialogHelper.DialogBuilder builder);
}
