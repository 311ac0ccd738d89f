package app.music.util;

import android.content.Context;
import android.os.Environment;

import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;

import java.io.File;

import app.resources.StringRes;
import util.AppContext;
import util.ToastUtils;

/**
 * File checks and the folders the media module writes to (downloads, subtitles, extracted
 * audio).
 */
public class AudioFileChecker {

    /**
     * True when the media file at path is gone from storage.
     */
    public static boolean check(String path) {
        return path == null || !new File(path).exists();
    }

    /**
     * True when path names an existing, non-empty file that can be read.
     */
    public static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 && file.canRead();
    }

    private static File baseDir() {
        File dir = AppContext.getInstance().getContext().getExternalFilesDir(null);
        return dir != null ? dir : new File(Environment.getExternalStorageDirectory(), "VideoPlayer");
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Folder of the video downloader, without a trailing separator.
     */
    public static String getDownloadDir() {
        return ensure(new File(baseDir(), "Download"));
    }

    /**
     * Folder that downloaded subtitles are written to.
     */
    public static String getInstance() {
        return ensure(new File(baseDir(), "Subtitles"));
    }

    /**
     * Folder for extracted audio, ending with a separator.
     */
    public static String getOutputDirectory() {
        return ensure(new File(baseDir(), "Music")) + File.separator;
    }

    /**
     * Extracts the sound of the video at sourcePath into outputPath + suffix (an MP3 by its
     * extension) through the trimmer's ffmpeg service, and toasts the outcome.
     */
    public static void extractAudio(String sourcePath, String outputPath, String suffix) {
        String[] commands = {"ffmpeg", "-i", sourcePath, "-vn", "-y", outputPath + suffix};
        final Context context = AppContext.getInstance().getContext();
        VTAFfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(commands, FfmpegTaskType.COMMON_TASK), 0,
                new VTAFfmpegServiceWrapper.CutCallback() {
                    @Override
                    public void error() {
                        ToastUtils.show(context, StringRes.operationFailed);
                    }

                    @Override
                    public void progress(int progress) {
                    }

                    @Override
                    public void doFinish() {
                        ToastUtils.show(context, StringRes.operationSucceeded);
                    }
                });
    }
}
