package config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import util.Logger;

/**
 * Reads one config file: the downloaded copy at the fallback path when there is one, else the
 * copy in the assets.
 */
public abstract class ConfigLoader<T> {

    protected abstract String getConfigAssetPath();

    protected abstract String getFallbackConfigPath(boolean test);

    protected abstract String getConfigUrl(boolean test);

    protected abstract T parseThemes(InputStream input) throws IOException, XmlPullParserException;

    public String getUrl(boolean test) {
        return getConfigUrl(test);
    }

    public String getFallbackPath(boolean test) {
        return getFallbackConfigPath(test);
    }

    /** The parsed config, or null when neither copy can be read. */
    public T load(Context context, boolean test) {
        String path = getFallbackConfigPath(test);
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            try (InputStream input = new FileInputStream(path)) {
                T data = parseThemes(input);
                if (data != null) {
                    return data;
                }
            } catch (Exception e) {
                Logger.d("ConfigLoader", e);
            }
        }
        if (context == null) {
            return null;
        }
        try (InputStream input = context.getAssets().open(getConfigAssetPath())) {
            return parseThemes(input);
        } catch (Exception e) {
            Logger.d("ConfigLoader", e);
            return null;
        }
    }
}
