/*
 * Decides which files the subtitle browser lists: hidden entries never, folders always, and other
 * files only when the text after the last dot, lower-cased, is a subtitle type; video is only held
 * for callers.
 */
package app.browser;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Locale;

import media.MediaFormats;

/**
 * What the subtitle browser lists for a video: visible folders and subtitle files.
 */
public class SubtitleBrowserConfig {

    private final ImageEntity video;

    public SubtitleBrowserConfig(ImageEntity video) {
        this.video = video;
    }

    public ImageEntity getVideo() {
        return video;
    }

    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // dot > 0 rejects names with no dot and names such as ".srt" whose only dot leads;
        // "Movie.SRT" yields "srt".
        int dot = name.lastIndexOf('.');
        return dot > 0 && MediaFormats.getSubtitleTypes(false).contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
