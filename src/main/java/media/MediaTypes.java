/*
 * Maps a file name to a media kind by the text after its last dot, lowercased under the root
 * locale so the device's language cannot change the match; names with no dot and unknown
 * extensions give OTHER.
 */
package media;

import java.util.Locale;

/**
 * The kind of media a file name stands for, from its extension: type 1 audio, 2 video, 4 image,
 * 0 anything else.
 */
public enum MediaTypes {
    OTHER(0), AUDIO(1), VIDEO(2), IMAGE(4);

    public final int type;

    MediaTypes(int type) {
        this.type = type;
    }

    public static MediaTypes fromName(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return OTHER;
        }
        // Only the last extension counts: "clip.backup.MP4" gives "mp4", so VIDEO, while "photo."
        // gives an empty extension and so OTHER.
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic": case "heif":
                return IMAGE;
            case "mp4": case "3gp": case "mkv": case "webm": case "avi": case "mov": case "ts": case "flv": case "wmv": case "m4v":
                return VIDEO;
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "flac": case "amr": case "wma":
                return AUDIO;
            default:
                return OTHER;
        }
    }
}
