package color;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The editors' colour palettes: all colours, the dark ones (primary), the dark then the light ones
 * (secondary: the text tool's End starts after the dark part), and gradients.
 */
public class ColorRepository {
    private static ColorRepository instance;
    private static final int[] DARK = {0xFF000000, 0xFF424242, 0xFFD32F2F, 0xFFC2185B, 0xFF7B1FA2, 0xFF303F9F,
            0xFF1976D2, 0xFF0097A7, 0xFF388E3C, 0xFFF57C00, 0xFF5D4037};
    private static final int[] LIGHT = {0xFFFFFFFF, 0xFFBDBDBD, 0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFF9FA8DA,
            0xFF90CAF9, 0xFF80DEEA, 0xFFA5D6A7, 0xFFFFCC80, 0xFFBCAAA4};

    public static synchronized ColorRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ColorRepository();
        }
        return instance;
    }

    private static List<ColorItem> toItems(int[] values) {
        List<ColorItem> list = new ArrayList<>();
        for (int value : values) {
            list.add(new ColorItem(0, value));
        }
        return list;
    }

    public List<ColorItem> getPrimaryColors() {
        return toItems(DARK);
    }

    public List<ColorItem> getSecondaryColors() {
        List<ColorItem> list = getPrimaryColors();
        list.addAll(toItems(LIGHT));
        return list;
    }

    /** White, black, then the dark and light colours. */
    public List<ColorItem> getColors() {
        List<ColorItem> list = new ArrayList<>();
        list.add(new ColorItem(0, 0xFFFFFFFF));
        list.addAll(getPrimaryColors());
        list.addAll(toItems(LIGHT).subList(1, LIGHT.length));
        return list;
    }

    public List<ColorItem> getGradients() {
        List<ColorItem> list = new ArrayList<>();
        for (int i = 2; i < DARK.length; i++) {
            list.add(new ColorItem(1, DARK[i], new int[]{DARK[i], LIGHT[i]}));
        }
        return list;
    }
}
