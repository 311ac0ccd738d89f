package data;

import android.content.Context;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Keeps the gift list of a loaded config in the gift database, for the next local load.
 */
public class GiftCacheWriter {
    private static Context context;
    private static String source;

    /**
     * Remembers the application context and the address the list comes from.
     */
    public static synchronized void init(Context ctx, String config) {
        context = ctx.getApplicationContext();
        source = config;
    }

    public static synchronized String getSource() {
        return source;
    }

    public static void write(String version, List<GiftEntity> gifts) {
        Context ctx;
        synchronized (GiftCacheWriter.class) {
            ctx = context;
        }
        if (ctx != null) {
            GiftDatabase.getInstance().replaceGifts(ctx, version, gifts);
        }
    }
}
