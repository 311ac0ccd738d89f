/*
 * Glide bitmap transformation that runs up to three filters on the GPU and then applies a rotate
 * and flip matrix. Each transform call rebuilds the shared filterGroup from the filter, the second
 * filter and the group filter, in that order, and renders it through gpuImage. It then draws the
 * result through the matrix unless that matrix is the identity. The copyWith methods build new
 * instances that change one setting and carry the others over. updateDiskCacheKey folds the
 * filters, their progress values and the matrix into the key, so instances with different settings
 * cache apart.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import filter.FilterGroup;
import filter.FilterItem;
import filterutil.FilterUtils;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import render.GpuImage;
import render.ShaderFilter;
import render.TintFilter;
import video.filter.ProgressFilter;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class FilterTransformation extends BitmapTransformation {

    /**
     * Added to the group first. copyWithFilter replaces it.
     */
    private FilterItem filter;
    /**
     * Added to the group second. When it is a ProgressFilter, the cache key uses its progress
     * instead of its key.
     */
    private FilterItem secondFilter;
    /**
     * Must be a FilterGroup when non-null, because updateDiskCacheKey and copyWithGroup cast it.
     */
    private FilterItem groupFilter;
    /**
     * Reused by every transform call and cleared at the start of each, so it only ever holds this
     * instance's current filters.
     */
    private FilterGroup filterGroup = new FilterGroup(null);
    /**
     * Built from the application context, not from the context passed in.
     */
    private GpuImage gpuImage;
    /**
     * Rotation and flip matrix, applied after filtering. The identity matrix means no geometry
     * change.
     */
    private Matrix transform;
    private int intensity;

    /**
     * Starts with an identity matrix and no filters.
     */
    public FilterTransformation(Context context) {
        gpuImage = new GpuImage(context.getApplicationContext());
        transform = new Matrix();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // updateDiskCacheKey
        StringBuilder stringBuilder = new StringBuilder("model.glide.FilterTransformation");
        // The filter objects' string forms come first, then each filter's key or progress, then
        // the matrix. Any setting that changes the output must reach this string, or Glide will
        // reuse stale cached bitmaps.
        stringBuilder.append(filter);
        stringBuilder.append(secondFilter);
        stringBuilder.append(groupFilter);
        if (filter != null) stringBuilder.append(filter.getKey());
        if (secondFilter != null) {
            // A progress filter adds its progress, so a change of progress alone yields a new key.
            if (secondFilter instanceof ProgressFilter) {
                stringBuilder.append(((ProgressFilter) secondFilter).getProgress());
            } else {
                stringBuilder.append(secondFilter.getKey());
            }
        }
        // Only TintFilter members (their default progress) and ShaderFilter members (their
        // progress) add values. Other member types add nothing beyond the group's string form.
        if (groupFilter != null) {
            FilterGroup group = (FilterGroup) groupFilter;
            for (FilterItem filter : group.getFilters()) {
                if (filter instanceof TintFilter) {
                    stringBuilder.append(((TintFilter) filter).getDefaultProgress());
                } else if (filter instanceof ShaderFilter) {
                    stringBuilder.append(((ShaderFilter) filter).getProgress());
                }
            }
        }
        // The matrix string lists its values, so a rotated or flipped instance keys apart from a
        // plain one.
        stringBuilder.append(transform.toString());
        messageDigest.update(stringBuilder.toString().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The group is a field shared across calls, so it is emptied before this instance's
        // filters go in.
        filterGroup.clearFilters();
        if (filter != null) filterGroup.addFilter(filter);
        if (secondFilter != null) filterGroup.addFilter(secondFilter);
        if (groupFilter != null) filterGroup.addFilter(groupFilter);
        // With no filters, the GPU pass is skipped and the input bitmap goes on unchanged.
        if (filterGroup.getFilterCount() > 0) {
            gpuImage.setImage(toTransform);
            gpuImage.setFilter(filterGroup);
            toTransform = gpuImage.getFilteredBitmap();
        }
        // An identity matrix returns the filtered bitmap itself, with no copy.
        if (transform.isIdentity()) {
            return toTransform;
        }
        // Bitmap.createBitmap sizes the output to the transformed bounds. For example, after
        // rotate(90) a 400x300 source comes out 300x400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), transform, true);
    }

    /**
     * Copies the Matrix, so the rotate and flip calls below change only the new instance's
     * transform.
     */
    public FilterTransformation copyWithOptions(Context context, int rotationDegree, boolean flipHorizontal, boolean flipVertical) {
        FilterTransformation filterTransformation = new FilterTransformation(context);
        filterTransformation.setFilter(filter);
        filterTransformation.setSecondFilter(secondFilter);
        filterTransformation.setGroupFilter(groupFilter);
        filterTransformation.setTransform(new Matrix(transform));

        // Each call posts its step after the earlier ones, so the image is rotated first and
        // flipped in the rotated frame.
        if (rotationDegree != 0) filterTransformation.rotate(rotationDegree);
        if (flipHorizontal) filterTransformation.flipHorizontal();
        if (flipVertical) filterTransformation.flipVertical();
        return filterTransformation;
    }

    /**
     * Merges the given group into the current group filter through FilterUtils.updateGroupFilter.
     * The other filters, the intensity and this instance's Matrix object carry over, so a later
     * rotate or flip on either instance changes both.
     */
    public FilterTransformation copyWithGroup(Context context, FilterGroup group) {
        FilterTransformation filterTransformation = new FilterTransformation(context);
        filterTransformation.setIntensity(intensity);
        FilterItem newGroupFilter = FilterUtils.updateGroupFilter(((FilterGroup) groupFilter), group, context);
        filterTransformation.setFilter(filter);
        filterTransformation.setSecondFilter(secondFilter);
        filterTransformation.setGroupFilter(newGroupFilter);
        filterTransformation.setTransform(transform);
        return filterTransformation;
    }

    /**
     * The new intensity is stored, and the first filter comes from FilterUtils.updateFilter given
     * the old and new filters. The other filters and the same Matrix object carry over.
     */
    public FilterTransformation copyWithFilter(Context context, FilterItem filter, int intensity) {
        FilterTransformation filterTransformation = new FilterTransformation(context);
        filterTransformation.setIntensity(intensity);
        filterTransformation.setFilter(FilterUtils.updateFilter(this.filter, filter, context));
        filterTransformation.setSecondFilter(this.secondFilter);
        filterTransformation.setGroupFilter(groupFilter);
        filterTransformation.setTransform(transform);
        return filterTransformation;
    }

    /**
     * The second filter comes from FilterUtils.updateSecondFilter. The intensity and the other
     * filters are copied from this instance.
     */
    public FilterTransformation copyWithSecondFilter(Context context, FilterItem filter) {
        FilterTransformation filterTransformation = new FilterTransformation(context);
        filterTransformation.setIntensity(intensity);
        filterTransformation.setFilter(this.filter);
        filterTransformation.setSecondFilter(FilterUtils.updateSecondFilter(this.secondFilter, filter, context));
        filterTransformation.setGroupFilter(groupFilter);
        filterTransformation.setTransform(transform);
        return filterTransformation;
    }


    public FilterItem getGroupFilter() {
        return groupFilter;
    }

    public void setGroupFilter(FilterItem groupFilter) {
        this.groupFilter = groupFilter;
    }

    public FilterItem getFilter() {
        return filter;
    }

    public void setFilter(FilterItem filter) {
        this.filter = filter;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Negates x after any earlier steps. createBitmap shifts the result back to the origin, so no
     * translation is needed.
     */
    public void flipHorizontal() {
        transform.postScale(-1, 1);
    }

    public void flipVertical() {
        transform.postScale(1, -1);
    }

    public FilterItem getSecondFilter() {
        return secondFilter;
    }

    public void setSecondFilter(FilterItem secondFilter) {
        this.secondFilter = secondFilter;
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    /**
     * Degrees add to any earlier rotation; for example, rotate(90) twice gives 180.
     */
    public void rotate(int degree) {
        transform.postRotate(degree);
    }
}
