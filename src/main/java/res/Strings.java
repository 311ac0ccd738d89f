/*
 * Re-exports string resource ids from the app's generated R class as int constants, so code in the
 * res package can name them as Strings.x without importing R. Each field copies the id of the
 * R.string entry with the same name. There is no logic or lookup here, so the text itself is still
 * fetched through a Context or Resources.
 */
package res;

import com.prisario.browser.R;

public final class Strings {
    /**
     * Each field must name an existing R.string entry; renaming or removing that resource makes
     * this class fail to compile.
     */
    public static final int apk_count = R.string.apk_count;
    public static final int apk_summary = R.string.apk_summary;
    public static final int app_summary = R.string.app_summary;
    public static final int audio_count = R.string.audio_count;
    public static final int audio_summary = R.string.audio_summary;
    public static final int audio_tab_title = R.string.audio_tab_title;
    public static final int audio_title = R.string.audio_title;
    public static final int deep_clean = R.string.deep_clean;
    public static final int doc_count = R.string.doc_count;
    public static final int doc_summary = R.string.doc_summary;
    /**
     * eraseMode, imageSaved and restoreMode keep their camel-case resource names, because field
     * names here match R exactly.
     */
    public static final int eraseMode = R.string.eraseMode;
    public static final int file_exists = R.string.file_exists;
    public static final int imageSaved = R.string.imageSaved;
    public static final int image_count = R.string.image_count;
    public static final int image_summary = R.string.image_summary;
    public static final int invalid_chars = R.string.invalid_chars;
    public static final int junk_count = R.string.junk_count;
    public static final int junk_summary = R.string.junk_summary;
    public static final int large_count = R.string.large_count;
    public static final int large_summary = R.string.large_summary;
    public static final int name_empty = R.string.name_empty;
    public static final int name_starts_with_dot = R.string.name_starts_with_dot;
    public static final int progress_percent = R.string.progress_percent;
    public static final int restoreMode = R.string.restoreMode;
    public static final int scanning_prefix = R.string.scanning_prefix;
    public static final int size_description = R.string.size_description;
    public static final int storage_used = R.string.storage_used;
    public static final int video_count = R.string.video_count;
    public static final int video_summary = R.string.video_summary;
    public static final int zip_count = R.string.zip_count;
    public static final int zip_summary = R.string.zip_summary;
}
