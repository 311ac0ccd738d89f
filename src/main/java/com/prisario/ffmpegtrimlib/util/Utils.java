/*
 * Reports the size of a file or a whole directory tree as a short human-readable string.
 * getAutoFileOrFilesSize picks a single-file or recursive directory sum and passes the byte count
 * to formatFileSize. main only prints a sample ffmpeg command line.
 */
package com.prisario.ffmpegtrimlib.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
    /**
     * Picks the largest unit below the value and divides by it, for example 1536 becomes 1.5KB and
     * 1048576 becomes 1MB. Locale.US keeps a dot for decimals and a comma for thousands, so 1023
     * prints as 1,023B.
     */
    private static String formatFileSize(long b) {
        NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
        df.setMaximumFractionDigits(2);
        if (b == 0) {
            return "0B";
        } else if (b < 1024) {
            return df.format((double) b) + "B";
        } else if (b < 1048576) {
            return df.format((double) b / 1024) + "KB";
        } else if (b < 1073741824) {
            return df.format((double) b / 1048576) + "MB";
        } else {
            return df.format((double) b / 1073741824) + "GB";
        }
    }

    /**
     * @return 获取 文件/文件夹 大小（格式化后的字符串）
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        // Any exception leaves blockSize at 0, so failures return "0B" after the log line.
        long blockSize = 0;
        File file = new File(filePath);
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(blockSize);
    }

    /**
     * 获取 指定文件大小
     */

    private static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            // length() returns the full size in bytes as a long, so large files are reported whole.
            size = file.length();
        } else {
            // A missing file is created empty and counted as 0 bytes.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取 指定文件夹大小
     */

    private static long getFileSizes(File f) throws IOException {
        // Recurses into subdirectories. listFiles gives null when f is not a readable directory,
        // which counts as 0.
        long size = 0;
        File flist[] = f.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }

        return size;
    }

    /**
     * Joins the arguments with spaces and prints them, leaving a trailing space, with cut times
     * from getCutForamt for 5000 and 10000.
     */
    public static void main(String[] args){
        String[] cmd = {"ffmpeg", "-d", "-i", "videoUrl", "-c:a", "libmp3lame",
                "-vn", "-ss", FfmpegUtil.getCutForamt(5000f), "-to",
                FfmpegUtil.getCutForamt(10000f), "-y","outUrl"};
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : cmd) {
            stringBuilder.append(s).append(" ");
        }
        System.out.println(stringBuilder.toString());
    }
}
