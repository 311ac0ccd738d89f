package configversion;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import util.Logger;

/**
 * The version JSON of a config ({"version": n}): the stored copy at the fallback path, else the
 * one in the assets. A config is downloaded again when the remote version is higher.
 */
public abstract class JsonConfigLoader {

    protected abstract String getVersionAssetPath();

    protected abstract String getFallbackVersionPath(boolean test);

    protected abstract String getVersionUrl(boolean test);

    public String getUrl(boolean test) {
        return getVersionUrl(test);
    }

    /** The "version" of the JSON text; 0 when it is missing or unreadable. */
    public int parseVersion(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            return new JSONObject(json).optInt("version", 0);
        } catch (Exception e) {
            Logger.d("JsonConfigLoader", e);
            return 0;
        }
    }

    public int getLocalVersion(Context context, boolean test) {
        String path = getFallbackVersionPath(test);
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try (InputStream input = new FileInputStream(path)) {
                return parseVersion(readText(input));
            } catch (Exception e) {
                Logger.d("JsonConfigLoader", e);
            }
        }
        if (context == null) {
            return 0;
        }
        try (InputStream input = context.getAssets().open(getVersionAssetPath())) {
            return parseVersion(readText(input));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Stores the version JSON at the fallback path; false when there is no path or it fails. */
    public boolean saveVersion(String json, boolean test) {
        String path = getFallbackVersionPath(test);
        if (TextUtils.isEmpty(path) || json == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Logger.d("JsonConfigLoader", e);
            return false;
        }
    }

    public static String readText(InputStream input) throws java.io.IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
