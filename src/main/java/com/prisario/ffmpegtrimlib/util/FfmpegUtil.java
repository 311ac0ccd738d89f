/*
 * Static helpers for media files and screen drawing. They cover track probes built on
 * MediaExtractor, file and folder creation, deletion and list writing, px, dp and sp conversions,
 * display size and text metrics, bitmap center-cropping, and time formatting and parsing. The only
 * state kept between calls is the shared DATE_FORMATTER, whose pattern each format call replaces
 * before use. Each track probe opens its own extractor, scans tracks in order until a MIME match,
 * and then releases it. checkAudioLossle combines checkExistAudioMp3 with a file-extension test.
 */
package com.prisario.ffmpegtrimlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

public class FfmpegUtil {

    /**
     * With SimpleDateFormat, "S" is milliseconds, so format(65500, MIN_SEC_MILL_PATTER) gives
     * "01:05.500" when the default zone has a whole-hour offset.
     */
    public static final String MIN_SEC_MILL_PATTER = "mm:ss.S";
    /**
     * Shared by every format call, so format must apply its own pattern before formatting.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat();


    public static String format(long time, String pattern) {
        String date = "";
        try {
            DATE_FORMATTER.applyPattern(pattern);
            date = DATE_FORMATTER.format(time);
        } catch (Exception e) {

        }
        // Returns "" when applyPattern or format threw, for example on an illegal pattern letter.
        return date;
    }


    /**
     * Not rounded: at density 2.0, 100 px gives 50 dp.
     */
    public static float px2dp(Context context, float pxValue) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return pxValue / metrics.density;
    }

    /**
     * 根据屏幕参数，将sp转为px
     */
    public static int sp2px(Context context, float spValue) {
        // The cast truncates, so 10 sp at a scale of 1.75 gives 17 px, not 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }


    /**
     * 根据屏幕参数，将px转为sp
     */
    public static float px2sp(Context context, float pxValue) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // scaledDensity includes the user's font scale, unlike the density used by px2dp.
        return pxValue / metrics.scaledDensity;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.625 is 7.875, giving 8,
        // while dp2px truncates the same value to 7.
        return (int) ((float) dp * density + 0.5F);
    }


    /**
     * 将dp转为px
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * 删除文件，目录则递归删除
     */
    public static void delete(String target) {
        if (ObjectUtils.isEmpty(target)) return;
        File file = new File(target);
        if (!file.exists()) return;
        // Children are deleted first because File.delete removes a directory only when it is
        // empty; delete results are ignored, so a partial failure ends silently.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles can return null, for example on an I/O error; then only the final delete
            // is tried.
            if (files != null) {
                for (File inner : files) {
                    delete(inner.getPath());
                }
            }
        }
        file.delete();
    }


    /**
     * 检查文件是否存在，如果不存在则创建
     *
     * @param filePathAndName 文件的绝对路径名称
     * @return true 存在或者创建成功 false 文件不存在并且创建失败
     */
    public static boolean createOrExistsFile(String filePathAndName) {

        File file = new File(filePathAndName);
        if (file.exists()) {
            // An existing path counts as success only if it is a regular file, so an existing
            // directory of that name gives false.
            return file.isFile();
        }
        try {
            final File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
            // The results of mkdirs and createNewFile are not checked, so true here means only
            // that no IOException was thrown.
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 创建文件夹
     */
    /**
     * Creates the parent folder of the given file path when it is missing.
     */
    public static void checkOrCreateParentFolder(String filePath) {
        File parent = new File(filePath).getParentFile();
        // getParentFile is null for a bare name such as "a.mp4", and then nothing is created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean createPath(String path) {
        File file = new File(path);
        // True for an existing directory, or for a missing path once mkdirs has been called; false
        // only when the path exists as something else, such as a regular file.
        if (file.isDirectory() && file.exists()) {
            return true;
        }
        if (!file.exists()) {
            file.mkdirs();
            return true;
        }
        return false;
    }


    /**
     * 将视频路径按 "file 路径" 的格式逐行写入指定文件
     */
    public static void insertVideoFileName(String path, String... names) {
        // Makes sure the file and its parent folder exist before writing.
        createOrExistsFile(path);
        StringBuffer buf = new StringBuffer();
        //遍历数组中数据，按格式拼好
        for (String s : names) {
            // Names "a.mp4" and "b.mp4" produce the lines "file a.mp4" and "file b.mp4", in the
            // order given.
            buf.append("file ").append(s).append(System.getProperty("line.separator"));
        }
        //声明流对象
        FileWriter fileWriter = null;
        try {
            // Opened without the append flag, so each call replaces the whole file; write and
            // close errors are swallowed and the caller gets no signal.
            fileWriter = new FileWriter(path);
            //写入到文件
            fileWriter.write(buf.toString());
        } catch (IOException e) {
        } finally {
            //释放资源
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 判断该文件是否含有音频流
     */
    public static boolean checkExistAudio(String filePath) {
        boolean isHaveAudio = false;

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            // Stops at the first track whose MIME starts with "audio/"; an IOException from
            // setDataSource leaves the result false.
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    isHaveAudio = true;
                    break;
                }
            }
        } catch (IOException e) {

        } finally {
            // Released in finally, so the extractor is freed after a match, after a full scan and
            // after an IOException.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                }
            }
        }
        return isHaveAudio;
    }

    public static boolean checkVideoH264(String filePath) {
        boolean videoH264 = false;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // "video/avc" is the MediaFormat MIME type for H.264; a match on any track gives
                // true.
                if (mime.startsWith("video/avc")) {
                    videoH264 = true;
                    break;
                }
            }
        } catch (IOException e) {

        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return videoH264;
    }

    /**
     * 检查视频的音频是否为aac和mp3格式
     */
    public static boolean checkVideoAacMp3(String filePath) {
        boolean isAudioAac = false;

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Logs each scanned track's MIME under the tag "test".
                Log.i("test", mime);
                // "audio/mp4a-latm" is the MediaFormat MIME type for AAC and "audio/mpeg" the one
                // for MP3; contains matches them anywhere in the string.
                if (mime.contains("mp4a-latm") || mime.contains("audio/mpeg")) {
                    isAudioAac = true;
                    break;
                }
            }
        } catch (IOException e) {

        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }

        return isAudioAac;
    }


    /**
     * 判断该文件是否含有mp3（audio/mpeg）音频流
     */
    public static boolean checkExistAudioMp3(String filePath) {
        boolean isHaveAudio = false;

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Returns true at the first track whose MIME starts with "audio/mpeg";
            // checkAudioLossle depends on this result.
            if (mime.startsWith("audio/mpeg")) {
                isHaveAudio = true;
                break;
            }
        }
        extractor.release();
        return isHaveAudio;
    }

    public static int[] getDisplayXY(Activity activity) {
        // Index 0 holds the width and index 1 the height in pixels, as Display.getSize reports
        // them for the activity's default display.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int[] xy = new int[2];
        Point outSize = new Point();
        display.getSize(outSize);
        xy[0] = outSize.x;
        xy[1] = outSize.y;
        return xy;
    }


    public static int getDisplayX(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Reads the same size as getDisplayXY and returns only the width.
        return outSize.x;
    }

    /**
     * The value is in milliseconds, and negatives give "00:00:00". Example: 3725500 gives
     * "01:02:05.500". Milliseconds are appended zero-padded to three digits and only when non-zero.
     */
    public static String getCutForamt(float value) {
        if (value < 0) {
            return "00:00:00";
        }
        // Truncation yields whole seconds, and value % 1000 yields the leftover milliseconds; any
        // fraction of a millisecond is dropped.
        int time = (int) (value / 1000);
        int mills = (int) (value % 1000);

        // Hours do not wrap at 24, so 360000000 gives "100:00:00".
        int hour = time / 3600;
        int remain = (time - hour * 3600);
        int minute = remain / 60;
        int second = (remain - minute * 60);
        String hours = hour < 10 ? "0" + hour : hour + "";
        String minutes = minute < 10 ? "0" + minute : minute + "";
        String seconds = second < 10 ? "0" + second : second + "";
        StringBuilder builder = new StringBuilder();
        builder.append(hours).append(":").append(minutes).append(":").append(seconds);
        // Zero milliseconds leave the suffix off, so 5000 gives "00:00:05".
        if (mills > 0) {
            builder.append(".").append(mills < 10 ? "00" + mills : mills < 100 ? "0" + mills : mills + "");
        }

        return builder.toString();
    }


    /**
     * String.valueOf gives BigDecimal the float's short decimal form, so 0.1f enters as 0.1. The
     * result keeps 2 places rounded away from zero, so divide(10, 3) gives 3.34. A zero divisor is
     * not checked, and BigDecimal.divide throws ArithmeticException.
     */
    public static float divide(float a,float b) {
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 2, BigDecimal.ROUND_UP).floatValue();
    }

    /**
     * Like divide but with 5 places, and a zero divisor returns 0: divide_5(2, 3) gives 0.66667.
     */
    public static float divide_5(float a,float b) {
        if (b == 0) {
            return 0.0f;
        }
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 5, BigDecimal.ROUND_UP).floatValue();
    }

    /**
     * Longs convert to BigDecimal exactly, and the result keeps 2 places rounded away from zero:
     * divide_long(1, 3) gives 0.34, and a zero divisor gives 0.
     */
    public static float divide_long(long a,long b) {
        if (b == 0) {
            return 0.0f;
        }
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 2, BigDecimal.ROUND_UP).floatValue();
    }


    /**
     * One place, rounded away from zero: divideScaleOne(1, 3) gives 0.4 and divideScaleOne(-1, 3)
     * gives -0.4.
     */
    public static float divideScaleOne(long a,long b) {
        if (b == 0) {
            return 0.0f;
        }
        String aS = String.valueOf(a);
        String bs = String.valueOf(b);
        BigDecimal bigDecimalA = new BigDecimal(aS);
        BigDecimal bigDecimalB = new BigDecimal(bs);
        return bigDecimalA.divide(bigDecimalB, 1, BigDecimal.ROUND_UP).floatValue();
    }

    /**
     * Turns milliseconds into seconds with one decimal, rounded half up: 1549 gives 1.5 and 1550
     * gives 1.6. Dividing by 1000 always terminates, so the unscaled divide is exact.
     */
    public static float getSecondOneDecimal(long seconds) {
        BigDecimal a = BigDecimal.valueOf(seconds);
        BigDecimal b = new BigDecimal(1000);
        return a.divide(b).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * BigDecimal.valueOf widens the float to double first, so 0.1f enters as its double expansion
     * rather than 0.1; 1550f still gives 1.6.
     */
    public static float getSecondOneDecimal(float seconds) {
        BigDecimal a = BigDecimal.valueOf(seconds);
        BigDecimal b = new BigDecimal(1000);
        return a.divide(b).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    /**
     * The divide has no scale, so divi 0 throws ArithmeticException, and so does a quotient with
     * no finite decimal form, such as 1 with divi 3; otherwise 1550 with divi 1000 gives 1.6.
     */
    public static float getSecondOneDecimal(long value,int divi) {
        BigDecimal a = BigDecimal.valueOf(value);
        BigDecimal b = new BigDecimal(divi);
        return a.divide(b).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static long formateStringToLong(String time, String pattern) {
        try {
            // Builds a fresh formatter on each call rather than using DATE_FORMATTER.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = format.parse(time);
            // Returns epoch milliseconds in the default time zone, so a time-only pattern includes
            // that zone's offset at the epoch: in UTC, "01:05.500" with "mm:ss.S" gives 65500. A
            // parse failure returns -1.
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }

    }

    public static int[] resetVideoXY(int[] xyArray, int screen_width, int screen_height) {
        double scaleX = 1.0 * screen_width / xyArray[0];
        double scaleY = 1.0 * screen_height / xyArray[1];
        double scale = 0f;
        // The larger screen-to-video ratio wins, so the result has the screen's aspect ratio and
        // fits within the video size, with one side equal to it. A 1920x1080 video on a 1080x1920
        // screen gives a scale of about 1.78 and roughly 607x1080; truncation can drop a pixel.
        if (scaleX > scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        int x = (int) (screen_width / scale);
        int y = (int) (screen_height / scale);

        int xy[] = new int[2];
        xy[0] = x;
        xy[1] = y;
        return xy;
    }


    /**
     * 获取文本baseline（注：该baseline若用于绘制文本，则绘制后的文本为所设置baseline往上移的文本）<br/>
     * 例：若baseline为100，则绘制后文本显示在100往上的文本
     *
     * @param centerY 若为view的中心点，则可得到包括文本的baseline，view的中心点坐标y，文本的中心点（即baseline）
     */
    public static float getTextBaseLine(Paint paint, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // With top -30, bottom 8 and descent 7, a centerY of 50 gives 50 - 7 + 19 = 62.
        return centerY - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
    }

    /**
     * 获取文本高度，从文本顶部到底部
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Paint.FontMetrics.ascent：普通排版中文本顶部到基线的推荐距离。
        // Paint.FontMetrics.descent：普通排版中文本底部到基线的推荐距离。
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public static Bitmap aspectScaleBitmap(Bitmap bitmap, int finalWidth, int finalHeight) {
        // A null bitmap or a non-positive target size gives null.
        if (bitmap == null || finalWidth <= 0 || finalHeight <= 0) {
            return null;
        }
        int srecatWidth = bitmap.getWidth();
        int srecatHeight = bitmap.getHeight();

        // Only a bitmap larger than the target in both dimensions is scaled and cropped; any other
        // bitmap, even a smaller one, is returned unchanged.
        if (srecatWidth > finalWidth && srecatHeight > finalHeight) {
            // 按短边缩放到目标尺寸，再居中裁剪
            int tempWidth = Math.max(srecatWidth, srecatHeight) * finalWidth / Math.min(srecatWidth, srecatHeight);
            int tempHeight = Math.max(srecatWidth, srecatHeight) * finalHeight / Math.min(srecatWidth, srecatHeight);

            // The shorter side gets its target size and the longer side is scaled by
            // longer/shorter: 400x300 into 100x100 gives 133x100, then the crop starts at x 16, y
            // 0.
            if (srecatWidth <= srecatHeight) {
                tempWidth = finalWidth;
            }

            if (srecatWidth > srecatHeight) {
                tempHeight = finalHeight;
            }
            try {
                //设置等比例压缩
                Bitmap originBitmap = Bitmap.createScaledBitmap(bitmap, tempWidth, tempHeight, true);

                int x = (tempWidth - finalWidth) / 2;
                int y = (tempHeight - finalHeight) / 2;
                Bitmap transBitmap = Bitmap.createBitmap(originBitmap, x, y, finalWidth, finalHeight);
                // Only the intermediate scaled bitmap is recycled, and the input is left to the
                // caller; an exception while scaling or cropping makes the method return null.
                originBitmap.recycle();
                return transBitmap;
            } catch (Exception e) {
            }
            return null;
        }
        return bitmap;
    }


    public static String mm2hsm(long mm) {
        // Hours do not wrap at 24, and leftover milliseconds are dropped, so 3725500 gives
        // "01:02:05".
        int hour = (int) (mm / 3600000);
        mm = mm % 3600000;
        int minute = (int) (mm / 60000);
        mm = mm % 60000;
        int second = (int) (mm / 1000);
        return new Formatter().format("%02d:%02d:%02d", hour, minute, second).toString();
    }


    /**
     * 非空路径且既不含mp3音频流、扩展名也不是.mp3时返回true
     */
    public static boolean checkAudioLossle(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            // The track probe runs before the extension test, so a path ending in ".mp3" is still
            // opened with MediaExtractor.
            if (checkExistAudioMp3(filePath)) {
                return false;
            } else if (filePath.endsWith(".mp3")) {

                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }


}
