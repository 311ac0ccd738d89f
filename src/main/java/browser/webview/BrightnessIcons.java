package browser.webview;

import com.prisario.browser.R;

/** drawable resources the browser code reads through this holder. */
public final class BrightnessIcons {
    public static final int BRIGHTNESS = R.drawable.brightness;
    public static final int VOLUME = R.drawable.volume;
    public static final int downloadIcon = R.drawable.download_icon;
}
