/*
 * Talks to an XML-RPC subtitle server to search for subtitles and to fetch a chosen subtitle file
 * into a folder. A single shared client and one session token serve every caller. Searches log in
 * lazily and count how many are in flight; the last one to finish logs out, and login plus
 * increment and decrement plus logout each run under the class lock so the session is not closed
 * while another search still needs it. Search results are filtered to supported subtitle formats.
 * Downloads unzip the gzip body, rewrite it as UTF-8 with CRLF line endings into a temp file, then
 * rename it to the subtitle title.
 */
package app.subtitle.download;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import util.AppContext;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.NetworkUtils;
import app.music.util.SettingsManager;

import media.MediaFormats;

public class OpenSubtitlesClient {

    /**
     * Built once on first use and then shared by every caller; volatile so the double-checked
     * creation publishes a fully configured client.
     */
    private static volatile XmlRpcClient client;
    /**
     * Session token from the last successful login; null means no session is open.
     */
    private static volatile String token;
    /**
     * Number of searches currently between login and logout.
     */
    private static final AtomicInteger activeRequests = new AtomicInteger();

    /**
     * Returns the absolute path of the written subtitle, or null when the server does not answer
     * 200, the title is not a plain file name, the body is empty, the rename fails or any
     * exception occurs.
     */
    public static String downloadFile(SubtitleInfo subtitleInfo, String outputDir) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        HttpURLConnection urlConnection = null;
        File tempFile = null;
        try {
            urlConnection = (HttpURLConnection) new URL(subtitleInfo.getDownloadUrl()).openConnection();
            // Waits up to 10 seconds to connect and 20 seconds between reads.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Falls back to UTF-8 when the server gave no encoding for the subtitle.
                String encode = subtitleInfo.getEncoding();
                if (encode == null) {
                    encode = "utf-8";
                }
                // The title becomes the output file name, so anything that could point outside the
                // output folder is rejected before anything is written.
                if (!isPlainFileName(subtitleInfo.getTitle())) {
                    return null;
                }
                // The body is gzip-compressed and is decoded with the subtitle's own encoding.
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()), encode));
                tempFile = new File(outputDir, subtitleInfo.getTitle() + ".tmp");
                FileUtils.createFile(tempFile.getPath(), true);
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, ends with CRLF in the output.
                    writer.write(line + "\r\n");
                }
                writer.flush();
                // An empty result is not kept: the rename is skipped and the finally block deletes
                // the temp file.
                if (tempFile.length() > 0) {
                    File outputFile = new File(outputDir, subtitleInfo.getTitle());
                    // Any earlier file with the same title is removed first, so the rename does
                    // not collide with it.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    if (tempFile.renameTo(outputFile)) {
                        return outputFile.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("SubtitleHttpClient", e);
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(writer);
            // After a successful rename the temp file no longer exists, so only leftovers from
            // failed or partial downloads are deleted here.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * For example "movie.srt" passes, while null, "", ".", "..", "../movie.srt" or "a/b.srt" fail;
     * the last check also rejects names that File would reduce to a different name.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('/') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Only the first caller's user agent and the server URL read at that moment are used; later
     * calls get the same client whatever they pass.
     */
    private static XmlRpcClient getClient(String userAgent) {
        if (client == null) {
            synchronized (OpenSubtitlesClient.class) {
                if (client == null) {
                    XmlRpcClient newClient = new XmlRpcClient();
                    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                    try {
                        config.setServerURL(new URL(SettingsManager.getInstance().getSubtitleServer()));
                        config.setUserAgent(userAgent);
                        config.setGzipCompressing(false);
                        config.setGzipRequesting(false);
                    } catch (Exception e) {
                        Logger.logException("SubtitleHttpClient", e);
                    }
                    newClient.setConfig(config);
                    client = newClient;
                }
            }
        }
        return client;
    }

    /**
     * Logs in with empty credentials and English as the language, and returns true at once when a
     * token is already held.
     */
    public static boolean login(String userAgent) {
        if (token == null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "login");
            }
            Object[] params = new Object[]{"", "", "en", userAgent};
            try {
                HashMap result = (HashMap) getClient(userAgent).execute("LogIn", params);
                if (Logger.DEBUG) {
                    Log.e("SubtitleHttpClient", "login result:" + result.get("status"));
                }
                // Only a "200 OK" status with a non-empty token opens a session; any other answer
                // or an exception leaves the token null and returns false.
                if ("200 OK".equals(result.get("status"))) {
                    String temp = (String) result.get("token");
                    if (!TextUtils.isEmpty(temp)) {
                        token = temp;
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logException("SubtitleHttpClient", e);
            }
            return false;
        }
        return true;
    }

    public static boolean logout(String userAgent) {
        if (token != null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "logout");
            }
            Object[] params = new Object[]{token};
            // The token is cleared before the call, so the session is dropped locally even if the
            // server call throws.
            token = null;
            try {
                getClient(userAgent).execute("LogOut", params);
            } catch (Exception e) {
                Logger.logException("SubtitleHttpClient", e);
            }
        }
        return true;
    }

    /**
     * Appends one SubtitleInfo per result entry whose format is supported; a response without a
     * status throws here and is caught and logged by search.
     */
    private static void parseSearchResults(List<SubtitleInfo> resultList, HashMap<String, Object> respond) {
        String status = (String) respond.get("status");
        if (status.equals("200 OK")) {
            Object[] data = (Object[]) respond.get("data");
            if (data != null) {
                List<String> supportSubtitleTypeList = MediaFormats.getSubtitleTypes(false);
                for (Object object : data) {
                    HashMap map = (HashMap) object;
                    try {
                        SubtitleInfo subtitleInfo = new SubtitleInfo();
                        subtitleInfo.setId((String) map.get("IDSubtitleFile"));
                        subtitleInfo.setTitle((String) map.get("SubFileName"));
                        subtitleInfo.setEncoding((String) map.get("SubEncoding"));
                        subtitleInfo.setFormat((String) map.get("SubFormat"));
                        subtitleInfo.setLanguage((String) map.get("ISO639"));
                        subtitleInfo.setLanguageName((String) map.get("LanguageName"));
                        // A missing or non-numeric size throws, and the catch below skips just
                        // that entry.
                        subtitleInfo.setSize(Long.parseLong((String) map.get("SubSize")));
                        subtitleInfo.setDownloadUrl((String) map.get("SubDownloadLink"));
                        // Formats are compared in lowercase against the supported subtitle types.
                        if (supportSubtitleTypeList.contains(subtitleInfo.getFormat().toLowerCase())) {
                            resultList.add(subtitleInfo);
                        }
                    } catch (Exception e) {
                        Logger.logException("SubtitleHttpClient", e);
                    }
                }
            }
        }
    }

    public static ArrayList<SubtitleInfo> search(SubtitleRequest subtitleRequest) {
        ArrayList<SubtitleInfo> resultList = new ArrayList<>();
        // Without a network connection an empty list is returned and no login is attempted.
        if (!NetworkUtils.isConnected(AppContext.getInstance().getContext())) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "search: net connect failed");
            }
            return resultList;
        }
        synchronized (OpenSubtitlesClient.class) {
            if (!login(subtitleRequest.getSourceName())) {
                if (Logger.DEBUG) {
                    Log.e("SubtitleHttpClient", "search: login failed");
                }
                return resultList;
            }
            // Counted under the same lock as login, so a search ending elsewhere cannot log out
            // between this login and the search call.
            activeRequests.incrementAndGet();
        }

        ArrayList<HashMap<String, String>> query = subtitleRequest.getQueryParams();
        // Both queries ask for at most 50 results; the hash-based query is prepared now and used
        // only as a fallback.
        Object[] params = new Object[]{token, query, new Object[]{50}};
        ArrayList<HashMap<String, String>> hash = subtitleRequest.getHashParams();
        Object[] hashParams = new Object[]{token, hash, new Object[]{50}};
        try {
            HashMap<String, Object> data = (HashMap<String, Object>) getClient(subtitleRequest.getSourceName()).execute("SearchSubtitles", params);
            parseSearchResults(resultList, data);
            // The hash query runs only when the first response map has no entries at all.
            if (data.isEmpty()) {
                data = (HashMap<String, Object>) getClient(subtitleRequest.getSourceName()).execute("SearchSubtitles", hashParams);
                parseSearchResults(resultList, data);
            }
        } catch (Exception e) {
            Logger.logException("SubtitleHttpClient", e);
        } finally {
            // The session is closed once the last running search has finished.
            synchronized (OpenSubtitlesClient.class) {
                // For example, with two overlapping searches the count goes 1, 2, then 1 when the
                // first ends and 0 when the second ends, and only then the session is closed.
                if (activeRequests.decrementAndGet() == 0) {
                    logout(subtitleRequest.getSourceName());
                }
            }
        }

        return resultList;
    }
}
