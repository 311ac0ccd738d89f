package resource;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.ResourceBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.concurrent.ThreadPools;
import app.resource.ResourcePaths;
import event.BackgroundUpdateEvent;
import event.DecorateUpdateEvent;
import event.FrameUpdateEvent;
import event.StickerUpdateEvent;
import result.DataResult;

/**
 * The material shop's index (groups of backgrounds, stickers and decorations). The last index
 * fetched from the server is kept in a file, so the shop pages show it at once; an update fetches
 * it again and posts update events when it changed.
 */
public class ResourceManager {
    private static ResourceBean resourceBean;
    private static boolean updating;
    private static FontsCallback fontsCallback;

    /** Told the font groups (code 1, a list of FontEntityGroup) on the main thread. */
    public interface FontsCallback {
        void onResult(DataResult result);
    }

    private static File indexFile() {
        return new File(ResourcePaths.BASE_PATH, "index.json");
    }

    /** The stored index, read from the file the first time; null when none was fetched yet. */
    public static synchronized ResourceBean getResourceBean() {
        if (resourceBean == null) {
            File file = indexFile();
            if (file.exists()) {
                try {
                    resourceBean = ResourceBean.fromJson(new JSONObject(read(new FileInputStream(file))));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resourceBean;
    }

    public static ResourceBean loadBackgrounds() {
        return getResourceBean();
    }

    public static ResourceBean loadDecorates() {
        return getResourceBean();
    }

    public static ResourceBean getStickers() {
        return getResourceBean();
    }

    /** The frames of the stored index; empty when none was fetched yet. */
    public static FrameBean getFrames() {
        ResourceBean bean = getResourceBean();
        return bean == null ? new FrameBean() : bean.getFrames();
    }

    public static void refreshFrames() {
        requestUpdate();
    }

    /**
     * Gives the stored font groups to the callback at once when there are any, and again after a
     * fetch of the index (asked when refresh is set or nothing is stored), until releaseFonts.
     */
    public static void loadFonts(boolean refresh, FontsCallback callback) {
        fontsCallback = callback;
        ResourceBean bean = getResourceBean();
        if (bean != null) {
            callback.onResult(new DataResult(1, new ArrayList<>(bean.getFonts())));
        }
        if (refresh || bean == null) {
            requestUpdate();
        }
    }

    public static void releaseFonts() {
        fontsCallback = null;
    }

    public static void updateBackgrounds() {
        requestUpdate();
    }

    public static void updateDecorates() {
        requestUpdate();
    }

    public static void refreshStickers() {
        requestUpdate();
    }

    /** Fetches the index from the server in the background; one fetch at a time. */
    public static void requestUpdate() {
        synchronized (ResourceManager.class) {
            if (updating) {
                return;
            }
            updating = true;
        }
        ThreadPools.getNetExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchIndex();
                } finally {
                    synchronized (ResourceManager.class) {
                        updating = false;
                    }
                }
            }
        });
    }

    private static void fetchIndex() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlConstants.BASE_URL + UrlConstants.INDEX_PATH).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                postFontsIfNone();
                return;
            }
            String text = read(connection.getInputStream());
            ResourceBean bean = ResourceBean.fromJson(new JSONObject(text));
            File file = indexFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            synchronized (ResourceManager.class) {
                resourceBean = bean;
            }
            EventBus.getDefault().post(new BackgroundUpdateEvent());
            EventBus.getDefault().post(new StickerUpdateEvent());
            EventBus.getDefault().post(new DecorateUpdateEvent());
            EventBus.getDefault().post(new FrameUpdateEvent());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fontsCallback != null) {
                        fontsCallback.onResult(new DataResult(1, new ArrayList<>(bean.getFonts())));
                    }
                }
            });
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            postFontsIfNone();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Gives the font callback an empty list when no index is stored, so it is always answered. */
    private static void postFontsIfNone() {
        if (getResourceBean() != null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fontsCallback != null) {
                    fontsCallback.onResult(new DataResult(1, new ArrayList<>()));
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
