/*
 * Background task that finds and parses the subtitle for one media entity and posts the result on
 * the default EventBus as an ImageHolder. It uses the entity's own subtitle path when that file
 * exists. Otherwise it tries the video's base name with each extension in the parser table, and
 * the matching parser reads the file as UTF-8. Each run posts one result, with a null detail when
 * no file or parser is found.
 */
package app.subtitle;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.gallery.image.ImageHolder;
import app.segment.ImageDetail;

import util.FileUtils;

import subtitle.AssParser;
import subtitle.DfxpParser;
import subtitle.SamiParser;
import subtitle.SbvParser;
import subtitle.SrtParser;
import subtitle.StlParser;
import subtitle.SubtitleFormat;
import subtitle.SubtitleParser;
import subtitle.TtmlParser;
import subtitle.VttParser;

public class SubtitleSearchTask implements Runnable {

    private final ImageEntity entity;
    /**
     * Keys are lower-case extensions; ass and ssa share a parser type, as do smi and sami, and xml
     * uses the generic SubtitleParser.
     */
    public static final HashMap<String, SubtitleFormat> parsers = new HashMap<>();

    static {
        parsers.put("srt", new SrtParser());
        parsers.put("ass", new AssParser());
        parsers.put("ssa", new AssParser());
        parsers.put("ttml", new TtmlParser());
        parsers.put("stl", new StlParser());
        parsers.put("vtt", new VttParser());
        parsers.put("sbv", new SbvParser());
        parsers.put("smi", new SamiParser());
        parsers.put("sami", new SamiParser());
        parsers.put("dfxp", new DfxpParser());
        parsers.put("xml", new SubtitleParser());
    }

    public SubtitleSearchTask(ImageEntity entity) {
        this.entity = entity;
    }

    public static List<String> getSupportedExtensions(boolean withDot) {
        List<String> exts = new ArrayList<>();
        for (String ext : parsers.keySet()) {
            // The flag only decides whether xml is listed, and the entries come in HashMap order
            // without a leading dot.
            if (!withDot && "xml".equals(ext)) {
                continue;
            }
            exts.add(ext);
        }

        return exts;
    }

    private String stripExtension(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        int lastSep = fileName.lastIndexOf(File.separatorChar);
        // Returns null when there is no dot, no separator, or the dot sits in a directory name or
        // starts the file name, e.g. /sdcard/.hidden; /sdcard/movie.mp4 gives /sdcard/movie.
        if (lastDot == -1 || lastSep == -1 || lastDot <= lastSep + 1) {
            return null;
        }
        return fileName.substring(0, lastDot);
    }

    public static List<String> getSupportedDotExtensions(boolean withDot) {
        List<String> exts = new ArrayList<>();
        for (String ext : parsers.keySet()) {
            if (!withDot && "xml".equals(ext)) {
                continue;
            }
            // Uses the same xml filter as getSupportedExtensions but puts a dot in front of each
            // entry.
            exts.add("." + ext);
        }
        return exts;
    }

    private void postResult(ImageDetail imageDetail) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ImageHolder(entity, imageDetail));
    }

    private ImageDetail parseSubtitle(String subtitlePath, String extension) {
        // Lower-casing lets an upper-case extension such as SRT match the table, and an unknown
        // extension gives a null detail.
        SubtitleFormat parser = parsers.get(extension.toLowerCase());
        if (parser != null) {
            return parser.parse(subtitlePath, CharsetUtils.getEncoding(subtitlePath));
        }
        return null;
    }

    @Override
    public void run() {
        String subtitlePath = entity.getSubtitlePath();
        String extension = null;

        if (!FileUtils.exists(subtitlePath)) {
            // look for a subtitle file with the video's base name and a supported extension
            String videoPath = entity.getPath();
            String baseName = stripExtension(videoPath);
            boolean found = false;
            if (baseName != null) {
                // HashMap iteration order is unspecified, so when several candidate files exist,
                // which one is picked is not fixed.
                for (String ext : SubtitleSearchTask.parsers.keySet()) {
                    String testPath = baseName + "." + ext;
                    if (FileUtils.exists(testPath)) {
                        subtitlePath = testPath;
                        extension = ext;
                        found = true;
                        break;
                    }
                }
            }
            if(!found) {
                // Without a match the path is cleared, so the missing original path is never
                // handed to a parser.
                subtitlePath = null;
            }
        } else {
            extension = FileUtils.getExtension(subtitlePath, false);
        }

        // An extension that is null or empty skips parsing and posts a null detail.
        ImageDetail imageDetail = !TextUtils.isEmpty(extension) && subtitlePath != null
                ? parseSubtitle(subtitlePath, extension) : null;
        postResult(imageDetail);
    }
}
