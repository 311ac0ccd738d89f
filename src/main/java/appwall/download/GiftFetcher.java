/*
 * Streams the response into a sibling .tmp file and renames it over the target only after a
 * complete read. A failed or partial download therefore never leaves a target file behind.
 */
package appwall.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a gift image to its file; the file appears only when the whole body was read.
 */
public class GiftFetcher {

    public static boolean fetch(GiftFetchRequest request) {
        if (request.getUrl() == null || request.getPath() == null) {
            return false;
        }
        File file = new File(request.getPath());
        // Writing beside the target lets the final rename stay within one folder.
        File tmp = new File(request.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns false before folders or files are created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            // The result is the rename's success; a failed rename leaves the .tmp file in place.
            return tmp.renameTo(file);
        } catch (Exception e) {
            // Removes the partial .tmp file on any exception, including timeouts after 15 seconds
            // of connecting or reading.
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
