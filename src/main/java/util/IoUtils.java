/*
 * Reads streams and files as text and writes text to files in UTF-8, closing what they open.
 * readString(File) and readToString funnel into readString(InputStream, String), which closes its
 * stream whether it succeeds or not. Failures are logged through Logger and returned as null or
 * false instead of being thrown.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            // Any exception from close is swallowed, so this can run in finally blocks without
            // hiding an earlier error.
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    /** Reads the whole stream as text in charset (UTF-8 when null) and closes it. */
    public static String readString(InputStream input, String charset) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also gives null.
            return charset == null ? out.toString(StandardCharsets.UTF_8.name()) : out.toString(charset);
        } catch (IOException e) {
            Logger.e("IoUtils", e);
            return null;
        } finally {
            close(input);
        }
    }

    public static String readToString(InputStream input) {
        return readString(input, null);
    }

    /** The file's text, null when it can't be read. */
    public static String readString(File file) {
        try {
            // A missing or unreadable file throws FileNotFoundException here and gives null.
            return readString(new FileInputStream(file), null);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes text (UTF-8) to file, appending when append. */
    public static boolean writeString(String text, File file, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
            writer.write(text);
            // Closing inside try lets a failed flush return false; the close in finally then only
            // matters on the error path.
            writer.close();
            return true;
        } catch (IOException e) {
            Logger.e("IoUtils", e);
            return false;
        } finally {
            close(writer);
        }
    }
}
