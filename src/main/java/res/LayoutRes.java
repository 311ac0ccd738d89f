package res;

import com.prisario.browser.R;

/** Layouts of the gallery's previews (the deep-clean preview has its own activity_photo_preview). */
public final class LayoutRes {
    public static final int activity_photo_preview = R.layout.gallery_photo_preview;

    private LayoutRes() {
    }
}
