package loader;

import android.content.Context;

import com.prisario.photoeditor.entity.LocalSticker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stickers shipped with the app: assets/sticker/GROUP/FILE. Each group gives a title entry
 * (the group name) followed by one entry per sticker, with an android_asset path that the image
 * loader reads.
 */
public final class LocalStickerLoader {
    private static final String DIR = "sticker";

    private LocalStickerLoader() {
    }

    public static List<LocalSticker> load(Context context) {
        List<LocalSticker> list = new ArrayList<>();
        try {
            String[] groups = context.getAssets().list(DIR);
            if (groups == null) {
                return list;
            }
            Arrays.sort(groups);
            for (String group : groups) {
                String[] files = context.getAssets().list(DIR + "/" + group);
                if (files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                list.add(new LocalSticker(group, null));
                for (String file : files) {
                    list.add(new LocalSticker(null, "file:///android_asset/" + DIR + "/" + group + "/" + file));
                }
            }
        } catch (IOException e) {
            // No readable assets: no local stickers.
        }
        return list;
    }
}
