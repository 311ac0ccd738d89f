/*
 * Holds the settings the multi-fit views read when they draw each photo, and computes the two
 * placement matrices they use. The background lives in bgObject as an Integer colour, a Bitmap or
 * a GradientDrawable. When sameBg is false, each view draws its own bitmap instead. setColorBg,
 * setBlurBg and setGradientBg all set sameBg back to true. getBgParams and setBgParams carry only
 * the background settings out and back, leaving border, shadow, scale, frame and filter as they
 * are.
 */
package com.prisario.photoeditor.view.multifit;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.prisario.photoeditor.entity.FrameBean;

/**
 * Settings shared by every photo of the multi-fit editor: the background (a colour, a bitmap, or
 * each photo's own blurred copy when not the same for all), blur strength, border, shadow and
 * frame, and how a photo is fitted into the square output.
 */
public class MultiFitConfigure {
    /**
     * Starts as opaque white, held as an Integer, which MultiFitView fills with drawColor.
     */
    private Object bgObject = 0xFFFFFFFF;
    private boolean sameBg = true;
    private boolean pickerColor;
    private String blurImagePath;
    private int blurProgress = 2;
    /**
     * A percentage of a twentieth of the output side: MultiFitView turns 100 into 54 pixels on a
     * 1080 side.
     */
    private int borderWidthRatio;
    private int borderColor = 0xFFFFFFFF;
    /**
     * Blur radius given for a 1080-pixel output; MultiFitView scales it to the size it draws at.
     */
    private int shadowSize;
    /**
     * A percentage, turned into an alpha of 0 to 255 when drawn.
     */
    private int shadowOpacity;
    private int shadowColor = 0xFF000000;
    /**
     * The share of the output the fitted photo may fill along its limiting axis: 0.9 leaves a 5%
     * margin on each side.
     */
    private float scale = 0.9f;
    private FrameBean.Frame frame;
    private Object adjustFilter;
    private color.ColorItem gradientColorEntity;

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isSameBg() {
        return sameBg;
    }

    public boolean isPickerColor() {
        return pickerColor;
    }

    /**
     * Picking a colour drops any gradient entity, so getBgParams no longer reports one.
     */
    public void setColorBg(int color, boolean fromPicker) {
        this.bgObject = color;
        this.pickerColor = fromPicker;
        this.gradientColorEntity = null;
        this.sameBg = true;
    }

    public void setBlurBg(Bitmap bitmap) {
        this.bgObject = bitmap;
        this.gradientColorEntity = null;
        this.sameBg = true;
    }

    /** Each photo gets its own blurred copy as background. */
    public void setNotSameBg() {
        // With bgObject cleared, getBgParams snapshots null and MultiFitView falls back to its own
        // bgBitmap.
        this.bgObject = null;
        this.sameBg = false;
    }

    public String getBlurImagePath() {
        return blurImagePath;
    }

    public void setBlurImagePath(String blurImagePath) {
        this.blurImagePath = blurImagePath;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
    }

    public int getBorderWidthRatio() {
        return borderWidthRatio;
    }

    public void setBorderWidthRatio(int borderWidthRatio) {
        this.borderWidthRatio = borderWidthRatio;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadow(int size, int opacity, int color) {
        this.shadowSize = size;
        this.shadowOpacity = opacity;
        this.shadowColor = color;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public Object getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(Object adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    /** Scales the background bitmap to cover the output and centres it. */
    public Matrix getOutBgMatrix(Bitmap bitmap, int width, int height) {
        // Cover: the larger factor wins. A 2000 x 1000 bitmap into 1080 x 1080 gives s = max(0.54,
        // 1.08) = 1.08, size 2160 x 1080, shifted -540 in x so the centre stays in view.
        float s = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((width - bitmap.getWidth() * s) / 2f, (height - bitmap.getHeight() * s) / 2f);
        return matrix;
    }

    /** Fits the photo inside scale times the output and centres it. */
    public Matrix getOutBitmapMatrix(Bitmap bitmap, int width, int height) {
        // Fit, then shrink by scale: a 2000 x 1000 bitmap into 1080 x 1080 gives min(0.54, 1.08) x
        // 0.9 = 0.486, size 972 x 486, placed at (54, 297).
        float s = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()) * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((width - bitmap.getWidth() * s) / 2f, (height - bitmap.getHeight() * s) / 2f);
        return matrix;
    }

    /** Snapshot of the background, to be put back with setBgParams. */
    public com.prisario.photoeditor.entity.BgParams getBgParams() {
        // Border, shadow, scale, frame and filter are not part of the snapshot; the remaining
        // constructor arguments are fixed at 0 or null.
        return new com.prisario.photoeditor.entity.BgParams(bgObject, sameBg, pickerColor, gradientColorEntity, 0, null, blurImagePath, null, blurProgress);
    }

    public void setBgParams(com.prisario.photoeditor.entity.BgParams params) {
        this.bgObject = params.getBgObject();
        this.sameBg = params.isSameBg();
        this.pickerColor = params.isPickerColor();
        this.gradientColorEntity = params.getGradientColorEntity();
        this.blurImagePath = params.getBlurImagePath();
        this.blurProgress = params.getBlurProgress();
    }

    /** A gradient (top to bottom through the item's colours) behind every photo. */
    public void setGradientBg(color.ColorItem item) {
        // The drawable is built now from the item's colours; MultiFitView sets its bounds to its
        // square each time it draws.
        this.bgObject = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, item.getColors());
        this.gradientColorEntity = item;
        this.pickerColor = false;
        this.sameBg = true;
    }

    public color.ColorItem getGradientColorEntity() {
        return gradientColorEntity;
    }
}
