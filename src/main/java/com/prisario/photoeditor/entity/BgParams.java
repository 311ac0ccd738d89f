/*
 * Holds one background choice for an editor, bundling the background value with picker, gradient,
 * shader, image and blur settings and a same-background flag. It is written only through its
 * constructors, and the getters hand the stored values back as they are.
 */
package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import color.ColorItem;

public class BgParams {

    /**
     * Typed as Object because the value may be a Bitmap or something else, so callers must check
     * the type before casting.
     */
    private Object bgObject;

    private boolean isPickerColor;

    private ColorItem gradientColorEntity;

    private int shaderDrawableId;

    private String imagePath;

    private String blurImagePath;

    private Bitmap blurBitmap;

    private int blurProgress;

    /**
     * Set to true by the eight-argument constructor and passed explicitly by the nine-argument
     * one.
     */
    private boolean isSameBg;

    public BgParams(Object bgObject, boolean isPickerColor, ColorItem gradientColorEntity, int shaderDrawableId, String imagePath, String blurImagePath, Bitmap blurBitmap, int blurProgress) {
        // Delegates with isSameBg fixed to true, so only the longer constructor can record a
        // different background.
        this(bgObject, true, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath, blurImagePath, blurBitmap, blurProgress);
    }

    public BgParams(Object bgObject, boolean isSameBg, boolean isPickerColor, ColorItem gradientColorEntity, int shaderDrawableId, String imagePath, String blurImagePath, Bitmap blurBitmap, int blurProgress) {
        // A Bitmap background is stored as the immutable bitmap that Bitmap.createBitmap derives
        // from the argument, while any other type is kept by reference. blurBitmap, by contrast,
        // is stored exactly as passed.
        if (bgObject instanceof Bitmap)
            this.bgObject = Bitmap.createBitmap((Bitmap) bgObject);
        else
            this.bgObject = bgObject;
        this.isSameBg = isSameBg;
        this.isPickerColor = isPickerColor;
        this.gradientColorEntity = gradientColorEntity;
        this.shaderDrawableId = shaderDrawableId;
        this.imagePath = imagePath;
        this.blurImagePath = blurImagePath;
        this.blurBitmap = blurBitmap;
        this.blurProgress = blurProgress;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public ColorItem getGradientColorEntity() {
        return gradientColorEntity;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSameBg() {
        return isSameBg;
    }

    public String getBlurImagePath() {
        return blurImagePath;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }
}
