/*
 * Keeps one freestyle photo's gallery entry, the bitmap loaded from it and three filter choices:
 * the main filter with its list position, the glitch filter and the adjust group. getLoadOptions
 * bundles these for the next load. Each apply method passes the current and the new choice to
 * FilterUtils and stores what comes back, so the stored filter is whatever that merge returns.
 */
package collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.gallery.entity.ImageEntity;

import filter.FilterGroup;
import filter.FilterItem;
import filterutil.FilterUtils;
import loader.LoadOptions;

/**
 * A photo on the freestyle canvas: the gallery photo, the image loaded from it and the filters
 * chosen for it (applied when the image is loaded again).
 */
public class FreestylePhoto {
    private final ImageEntity photo;
    private Bitmap image;
    private FilterItem filter;
    private int filterPosition;
    private FilterItem glitchFilter;
    private FilterGroup adjustFilter;

    public FreestylePhoto(Activity activity, ImageEntity photo) {
        this.photo = photo;
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    public String getImagePath() {
        return photo.getPath();
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public LoadOptions getLoadOptions() {
        // Built anew on each call from the current filters; filters applied later are not
        // reflected in an options object already taken.
        return new LoadOptions(filter, glitchFilter, adjustFilter);
    }

    public FilterItem getFilter() {
        return filter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public FilterItem getGlitchFilter() {
        return glitchFilter;
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public void applyFilter(Context context, FilterItem newFilter, int position) {
        filter = FilterUtils.updateFilter(filter, newFilter, context);
        filterPosition = position;
    }

    public void applyGlitchFilter(Context context, FilterItem newFilter) {
        glitchFilter = FilterUtils.updateSecondFilter(glitchFilter, newFilter, context);
    }

    public void applyAdjustFilter(Context context, FilterGroup group) {
        adjustFilter = (FilterGroup) FilterUtils.updateGroupFilter(adjustFilter, group, context);
    }
}
