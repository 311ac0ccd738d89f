package helper;

import adjust.AdjustFilter;
import filter.FilterItem;

/**
 * Reads and writes the value of a filter of the editor's adjust lists as the seek bars and list
 * rows show it. Double-origin filters run from -100 to 100 around 0; others from 0 to 100. A filter
 * that is no adjust filter has no value: 0, and it is never modified.
 */
public class FilterValueHelper {

    public static int getProgress(FilterItem item) {
        return item instanceof AdjustFilter ? ((AdjustFilter) item).getProgress() : 0;
    }

    public static void setProgress(FilterItem item, int progress) {
        if (item instanceof AdjustFilter) {
            ((AdjustFilter) item).setProgress(progress);
        }
    }

    public static int getDefaultProgress(FilterItem item) {
        return item instanceof AdjustFilter ? ((AdjustFilter) item).getDefaultProgress() : 0;
    }

    public static boolean isDoubleOri(FilterItem item) {
        return item instanceof AdjustFilter && ((AdjustFilter) item).isDoubleOri();
    }

    /** The value as the label shows it: with a sign on a double-origin scale. */
    public static String formatProgress(int progress, boolean doubleOri) {
        return doubleOri && progress > 0 ? "+" + progress : String.valueOf(progress);
    }

    /** The filter's value differs from its default. */
    public static boolean isModified(FilterItem item) {
        return getProgress(item) != getDefaultProgress(item);
    }

    public static int getValue(FilterItem item) {
        return getProgress(item);
    }

    public static void setValue(FilterItem item, int value) {
        setProgress(item, value);
    }

    public static int getDefaultValue(FilterItem item) {
        return getDefaultProgress(item);
    }

    /** The filter holds a value of its own (not its default). */
    public static boolean hasValue(FilterItem item) {
        return isModified(item);
    }

    /** The filter's default sits in the middle of its scale (a double-origin filter, 0 in the middle). */
    public static boolean isDefault(FilterItem item) {
        return isDoubleOri(item);
    }

    public static String formatValue(int value, boolean doubleOri) {
        return formatProgress(value, doubleOri);
    }
}
