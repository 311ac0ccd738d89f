package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.lfj.crop.CropConfig;
import filter.FilterGroup;
import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of a collage: the gallery image, the path its pixels come from (a cropped or edited
 * copy replaces it), the crop settings and the decoded bitmap the collage draws.
 */
public class CollagePhoto {
    private final ImageEntity photo;
    private String realPath;
    private CropConfig cropConfig;
    private Bitmap bitmap;
    private FilterGroup adjustFilter;

    public CollagePhoto(Context context, ImageEntity photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    /** A new source path drops the decoded bitmap, so it is decoded again. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        this.bitmap = null;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The photo's own adjust filters (null: the collage's). */
    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /** New filters drop the decoded bitmap, so it is decoded and filtered again. */
    public void setAdjustFilter(FilterGroup adjustFilter) {
        this.adjustFilter = adjustFilter;
        this.bitmap = null;
    }
}
