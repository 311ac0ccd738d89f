/*
 * Turns a DialogBuilder into a toast. The builder's text and DialogTextOptions style a new
 * TextView, that view becomes the toast's content, and the builder's DialogPosition places the
 * toast on screen.
 */
package dialog;

import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a floating message as a toast with the builder's styled text at its position.
 */
public class DialogManager {

    @SuppressWarnings("deprecation")
    public static void show(DialogBuilder builder) {
        // A missing or finishing activity shows nothing, so a message sent while its screen closes
        // is dropped silently.
        if (builder.activity == null || builder.activity.isFinishing()) {
            return;
        }
        TextView textView = new TextView(builder.activity);
        textView.setText(builder.text);
        DialogTextOptions options = builder.textOptions;
        textView.setPadding(options.horizontalPadding, options.verticalPadding, options.horizontalPadding, options.verticalPadding);
        textView.setGravity(options.gravity);
        textView.setTextColor(options.textColor);
        if (options.background != null) {
            textView.setBackground(options.background);
        }
        Toast toast = new Toast(builder.activity);
        toast.setView(textView);
        // Only 0 gives the short toast; any other value, negative ones included, gives the long
        // one.
        toast.setDuration(builder.duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        // The horizontal offset is always 0, so only gravity and the vertical offset move the
        // toast.
        toast.setGravity(builder.position.gravity, 0, builder.position.yOffset);
        toast.show();
    }
}
