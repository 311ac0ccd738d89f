package json;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import configversion.JsonConfigLoader;
import util.Logger;

/**
 * Fetches config files for one app version: an http(s) address is downloaded, anything else is
 * read as a local file path.
 */
public class ConfigFetcher {
    private final int appVersionCode;

    public ConfigFetcher(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /** The text at the address, or null when it cannot be read. */
    public String fetch(String url) {
        byte[] data = fetchBytes(url);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Writes what is at the address to path; false when nothing was fetched or written. */
    public boolean download(String url, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        byte[] data = fetchBytes(url);
        if (data == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(data);
            return true;
        } catch (Exception e) {
            Logger.d("ConfigFetcher", e);
            return false;
        }
    }

    private byte[] fetchBytes(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("versionCode", String.valueOf(appVersionCode));
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    try (InputStream input = connection.getInputStream()) {
                        return JsonConfigLoader.readText(input).getBytes(StandardCharsets.UTF_8);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            File file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
            if (!file.isFile()) {
                return null;
            }
            try (InputStream input = new FileInputStream(file)) {
                return JsonConfigLoader.readText(input).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.d("ConfigFetcher", e);
            return null;
        }
    }
}
