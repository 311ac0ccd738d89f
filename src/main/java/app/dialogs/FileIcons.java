/*
 * Maps a MIME type to a file-icon drawable by checking it against a fixed order of prefixes and
 * substrings, and tints ImageViews with a colour chosen from the night-mode setting.
 */
package app.dialogs;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.prisario.browser.R;

import theme.ThemeManager;

/**
 * Icons for files by MIME type, and the tint of toolbar icons for the current theme.
 */
public class FileIcons {

    public static int getIconRes(String mimeType) {
        if (mimeType == null) {
            return R.drawable.ic_file;
        }
        // The checks run in order and the first match wins: "audio/mpeg" gives music_1 and
        // "text/plain" gives txt_1, while image and video types fall through to ic_file.
        if (mimeType.startsWith("audio")) {
            return R.drawable.music_1;
        }
        if (mimeType.startsWith("text")) {
            return R.drawable.txt_1;
        }
        if (mimeType.contains("pdf")) {
            return R.drawable.pdf_1;
        }
        // For example, a Word .docx type
        // "application/vnd.openxmlformats-officedocument.wordprocessingml.document" matches
        // through "document".
        if (mimeType.contains("word") || mimeType.contains("document") || mimeType.contains("msword")) {
            return R.drawable.doc_1;
        }
        return R.drawable.ic_file;
    }

    public static void applyTint(ImageView view) {
        if (view != null) {
            // SRC_IN keeps the icon's alpha shape and replaces its colour; in night mode the
            // colour is fixed, otherwise it comes from the theme's tertiary text colour.
            view.setColorFilter(ThemeManager.getInstance().loadNightMode() ? 0xFF4C525C : ThemeManager.getInstance().getTextColorTertiary(),
                    PorterDuff.Mode.SRC_IN);
        }
    }
}
