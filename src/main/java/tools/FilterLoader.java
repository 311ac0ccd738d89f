package tools;

import android.content.Context;

import com.prisario.photoeditor.entity.RatioEntity;

import adjust.AdjustFilter;
import adjust.BrightnessFilter;
import adjust.ColorTemperatureFilter;
import adjust.ContrastFilter;
import adjust.HueFilter;
import adjust.SaturationFilter;
import filter.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of the editor's built-in choices: picture ratios (free, original, then fixed ratios; 1:1
 * is position 6).
 */
public class FilterLoader {
    private static final String[] RATIO_NAMES = {"Free", "Original", "9:16", "16:9", "3:4", "4:3", "1:1", "2:3", "3:2", "4:5", "5:4"};
    private static final float[][] RATIOS = {{0, 0}, {0, 0}, {9, 16}, {16, 9}, {3, 4}, {4, 3}, {1, 1}, {2, 3}, {3, 2}, {4, 5}, {5, 4}};

    /** Icons of the drawing brushes, in PenFactory's order (the bitmap brush once a material exists). */
    public static int[] getIconIds() {
        boolean bitmapPen = !material.MaterialRepository.getInstance().getMaterials().isEmpty();
        return bitmapPen
                ? new int[]{android.R.drawable.ic_menu_edit, android.R.drawable.btn_star_big_on, android.R.drawable.ic_media_play, android.R.drawable.ic_menu_gallery}
                : new int[]{android.R.drawable.ic_menu_edit, android.R.drawable.btn_star_big_on, android.R.drawable.ic_media_play};
    }

    /** Positions 0 (free) and 1 (original) carry a 0:0 ratio, to be replaced by the caller. */
    public static List<RatioEntity> getRatioEntities(Context context) {
        List<RatioEntity> list = new ArrayList<>();
        for (int i = 0; i < RATIOS.length; i++) {
            list.add(new RatioEntity(i, RATIO_NAMES[i], 0, RATIOS[i][0], RATIOS[i][1]));
        }
        return list;
    }

    /** A fresh set of the adjust filters, each at its default, in the order of getIcons/getTexts. */
    public static ArrayList<FilterItem> createAdjustFilters(Context context) {
        ArrayList<FilterItem> list = new ArrayList<>();
        list.add(new BrightnessFilter());
        list.add(new ContrastFilter());
        list.add(new SaturationFilter());
        list.add(new HueFilter());
        list.add(new ColorTemperatureFilter());
        return list;
    }

    /** The adjust filters of a sticker or photo's colour panel. */
    public static ArrayList<FilterItem> createFilters(Context context) {
        return createAdjustFilters(context);
    }

    public static ArrayList<FilterItem> loadAdjustFilters(Context context) {
        return createAdjustFilters(context);
    }

    public static ArrayList<FilterItem> loadFilters(Context context) {
        return createAdjustFilters(context);
    }

    /** Icons of the adjust filters, in createAdjustFilters' order; withCurve puts the tone curve's first. */
    public static List<Integer> getIcons(boolean withCurve) {
        List<Integer> icons = new ArrayList<>();
        if (withCurve) {
            icons.add(android.R.drawable.ic_menu_edit);
        }
        for (FilterItem item : createAdjustFilters(null)) {
            icons.add(item.getIconRes());
        }
        return icons;
    }

    /** Names (string resources) of the adjust filters, in createAdjustFilters' order; withCurve puts the tone curve's first. */
    public static List<Integer> getTexts(boolean withCurve) {
        List<Integer> texts = new ArrayList<>();
        if (withCurve) {
            texts.add(com.prisario.browser.R.string.editor_adjust_curve);
        }
        for (FilterItem item : createAdjustFilters(null)) {
            texts.add(((AdjustFilter) item).getNameRes());
        }
        return texts;
    }

    /** The names the colour adjust panel calls getIcons and getTexts by. */
    public static List<Integer> loadHueColors(boolean withCurve) {
        return getIcons(withCurve);
    }

    public static List<Integer> loadTempColors(boolean withCurve) {
        return getTexts(withCurve);
    }
}
