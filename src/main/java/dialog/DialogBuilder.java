package dialog;

import android.app.Activity;

/**
 * A floating message over an activity: its text, how long it stays (0 short, else long) and its
 * look and position.
 */
public class DialogBuilder {

    final Activity activity;
    String text;
    int duration;
    DialogTextOptions textOptions = new DialogTextOptions();
    DialogPosition position = new DialogPosition();

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DialogBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public DialogBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public DialogBuilder setTextOptions(DialogTextOptions textOptions) {
        this.textOptions = textOptions;
        return this;
    }

    public DialogBuilder setPosition(DialogPosition position) {
        this.position = position;
        return this;
    }
}
