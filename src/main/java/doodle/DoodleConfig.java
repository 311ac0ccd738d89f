package doodle;

import color.ColorItem;
import color.ColorRepository;
import util.AppContext;

import java.util.List;

/**
 * Brush settings of the drawing tools: colour (from the palette or picked), opacity (0-100), and
 * size as a progress (0-100) between a minimum and maximum stroke width. The drawing screens use
 * different names for the same settings.
 */
public class DoodleConfig {
    private int color = 0xFFFF0000;
    private boolean customColor;
    private int alphaProgress = 100;
    private int sizeProgress = 20;
    private float minStrokeWidth = 4;
    private float maxStrokeWidth = 60;
    private float smoothing = 4;
    private float spacingRatio = 0.3f;
    private float hardness = 0.3f;

    public DoodleConfig setSmoothing(float smoothing) {
        this.smoothing = smoothing;
        return this;
    }

    public DoodleConfig setSmoothness(float smoothness) {
        return setSmoothing(smoothness);
    }

    public DoodleConfig setBaseWidth(float baseWidth) {
        return setSmoothing(baseWidth);
    }

    public float getSmoothing() {
        return smoothing;
    }

    public DoodleConfig setSpacingRatio(float spacingRatio) {
        this.spacingRatio = spacingRatio;
        return this;
    }

    public DoodleConfig setWidthRatio(float ratio) {
        return setSpacingRatio(ratio);
    }

    public float getSpacingRatio() {
        return spacingRatio;
    }

    public DoodleConfig setHardness(float hardness) {
        this.hardness = hardness;
        return this;
    }

    public float getHardness() {
        return hardness;
    }

    /** custom: picked with the colour picker rather than from the palette. */
    public DoodleConfig setColor(int color, boolean custom) {
        this.color = color;
        this.customColor = custom;
        return this;
    }

    public int getColor() {
        return color;
    }

    public boolean isCustomColor() {
        return customColor;
    }

    /** Position of the colour in the palette, -1 for a picked colour. */
    public int getColorIndex() {
        if (customColor) {
            return -1;
        }
        List<ColorItem> colors = ColorRepository.getInstance(AppContext.getInstance().getContext()).getColors();
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getColor() == color) {
                return i;
            }
        }
        return -1;
    }

    public DoodleConfig setAlphaProgress(int alphaProgress) {
        this.alphaProgress = alphaProgress;
        return this;
    }

    public DoodleConfig setOpacity(int opacity) {
        return setAlphaProgress(opacity);
    }

    public int getAlphaProgress() {
        return alphaProgress;
    }

    public int getOpacity() {
        return alphaProgress;
    }

    /** Alpha 0-255 from the opacity progress. */
    public int getAlpha() {
        return alphaProgress * 255 / 100;
    }

    public DoodleConfig setSizeProgress(int sizeProgress) {
        this.sizeProgress = sizeProgress;
        return this;
    }

    public DoodleConfig setSize(int size) {
        return setSizeProgress(size);
    }

    public int getSizeProgress() {
        return sizeProgress;
    }

    public int getSize() {
        return sizeProgress;
    }

    public DoodleConfig setMinStrokeWidth(float minStrokeWidth) {
        this.minStrokeWidth = minStrokeWidth;
        return this;
    }

    public DoodleConfig setMinSize(float minSize) {
        return setMinStrokeWidth(minSize);
    }

    public DoodleConfig setMaxStrokeWidth(float maxStrokeWidth) {
        this.maxStrokeWidth = maxStrokeWidth;
        return this;
    }

    public DoodleConfig setMaxSize(float maxSize) {
        return setMaxStrokeWidth(maxSize);
    }

    /** Stroke width for the size progress: progress 0 is the minimum, 100 the maximum. */
    public float getStrokeWidth() {
        return minStrokeWidth + (maxStrokeWidth - minStrokeWidth) * sizeProgress / 100f;
    }
}
