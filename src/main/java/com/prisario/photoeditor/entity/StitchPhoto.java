/*
 * Holds the editable state of one photo in a stitched layout. This covers its source image, a path
 * that starts as the image's path and can be replaced, and a FilterTransformation carrying the
 * main, group and second filters, intensity, rotation and flips. Every filter or orientation edit
 * swaps in the copy returned by a copyWith method rather than changing the existing
 * transformation. The object also carries a decoded bitmap, two display rectangles, crop settings,
 * clip insets and maximum dimensions that callers fill in and read back.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prisario.gallery.entity.ImageEntity;
import com.lfj.crop.CropConfig;

import filter.FilterGroup;
import filter.FilterItem;

import app.glide.FilterTransformation;

public class StitchPhoto {
    private ImageEntity photo;
    private String realPath;
    private FilterTransformation transformation;
    private Bitmap bitmap;
    /**
     * Both rectangles are created once and returned live, so callers change them in place and the
     * getters never return null.
     */
    private Rect showRect = new Rect();
    private RectF previewShowRect = new RectF();
    private CropConfig cropConfig;
    /**
     * The clip insets and the maximum sizes start at 0 until the matching setter is called.
     */
    private int clipBottom;
    private int clipTop;
    private int clipLeft;
    private int clipRight;
    private int maxWidth;
    private int maxHeight;

    /**
     * photo must be non-null because its path is read immediately. realPath starts equal to that
     * path until setRealPath replaces it.
     */
    public StitchPhoto(Context mContext, ImageEntity photo) {
        this.photo = photo;
        realPath = photo.getPath();
        transformation = new FilterTransformation(mContext);
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    public FilterTransformation getTransformation() {
        return transformation;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

    public FilterItem getFilter() {
        return transformation.getFilter();
    }

    /**
     * The adjust filter maps to the transformation's group filter, and the glitch filter to its
     * second filter.
     */
    public FilterItem getAdjustFilter() {
        return transformation.getGroupFilter();
    }

    public FilterItem getGlitchFilter() {
        return transformation.getSecondFilter();
    }

    public int getFilterSetPosition() {
        return transformation.getIntensity();
    }


    /**
     * Replacing the reference means anyone holding the previous transformation keeps the old
     * filter settings. The same holds for setAdjustFilter, setGlitchFilter, rotate, vFlip and
     * hFlip.
     */
    public void setFilter(Context mContext, FilterItem filterItem, int position) {
        transformation = transformation.copyWithFilter(mContext, filterItem, position);
    }

    public void setAdjustFilter(Context mContext, FilterGroup group) {
        transformation = transformation.copyWithGroup(mContext, group);
    }

    public void setGlitchFilter(Context mContext, FilterItem filterItem) {
        transformation = transformation.copyWithSecondFilter(mContext, filterItem);
    }

    public Rect getShowRect() {
        return showRect;
    }

    public RectF getPreviewShowRect() {
        return previewShowRect;
    }

    public int getClipLeft() {
        return clipLeft;
    }

    public void setClipLeft(int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public int getClipRight() {
        return clipRight;
    }

    public void setClipRight(int clipRight) {
        this.clipRight = clipRight;
    }

    public int getClipTop() {
        return clipTop;
    }

    public void setClipTop(int clipTop) {
        this.clipTop = clipTop;
    }

    public int getClipBottom() {
        return clipBottom;
    }

    public void setClipBottom(int clipBottom) {
        this.clipBottom = clipBottom;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void rotate(Context mContext) {
        // Passes 90 degrees with both flip flags false. The flip methods pass 0 degrees with only
        // their own flag set: horizontal is the first flag and vertical the second.
        transformation = transformation.copyWithOptions(mContext, 90, false, false);
    }

    public void vFlip(Context mContext) {
        transformation = transformation.copyWithOptions(mContext, 0, false, true);
    }

    public void hFlip(Context mContext) {
        transformation = transformation.copyWithOptions(mContext, 0, true, false);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
}
