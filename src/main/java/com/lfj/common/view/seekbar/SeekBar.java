/*
 * A seek bar that can report signed progress. In double orientation the underlying bar runs
 * 0..2×range and every getter and setter shifts values by range, so callers see -range..range.
 * range holds the max as callers set it, and setMax, getProgress, setProgress and setDoubleOri all
 * go through it. Change events from the base bar are forwarded to a single SeekBarListener with
 * the shifted progress. The type is only stored, and the colour helpers build arrays for
 * setGradientColor.
 */
package com.lfj.common.view.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import listener.SeekBarListener;

/**
 * Stand-in for the seek bar of the "com.lfj" common view library (not served by any registry):
 * a plain seek bar with the called members. Type 1 draws a colour gradient track; with double
 * orientation the progress runs from -max to max around the centre.
 */
public class SeekBar extends AppCompatSeekBar {
    private SeekBarListener listener;
    private boolean doubleOri;
    private int type;
    /**
     * The max that callers see; the underlying max is twice this in double orientation.
     */
    private int range = 100;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track is mid grey, so it shows both on the editors' dark panels and on light ones.
        setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFF9E9E9E));
        // Field initializers run only after super() returns, so range has just been reset to 100,
        // and reading the real max here brings it back in line.
        range = super.getMax();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Reports the shifted value, not the raw progress. With range 100 in double
                // orientation, a raw 50 arrives as -50.
                if (listener != null) listener.onProgressChanged(SeekBar.this, getProgress(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(SeekBar.this);
                    listener.onStartTracking(SeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(SeekBar.this);
                    listener.onStopTracking(SeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setDoubleOri(boolean doubleOri) {
        // Progress is read before doubleOri flips, because getProgress depends on it. For example,
        // with range 100 and progress 30, switching on makes the base max 200 and the base
        // progress 130, and getProgress still gives 30.
        int progress = getProgress();
        this.doubleOri = doubleOri;
        super.setMax(doubleOri ? range * 2 : range);
        setProgress(progress);
    }

    public boolean isDoubleOri() {
        return doubleOri;
    }

    @Override
    public synchronized void setMax(int max) {
        range = max;
        super.setMax(doubleOri ? max * 2 : max);
    }

    @Override
    public synchronized int getProgress() {
        return doubleOri ? super.getProgress() - range : super.getProgress();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(doubleOri ? progress + range : progress);
    }

    public void setGradientColor(int[] colors) {
        ShapeDrawable track = new ShapeDrawable(new RectShape());
        track.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // max(1, width) keeps the gradient's end point apart from its start while the
                // drawable has no width yet.
                return new LinearGradient(0, 0, Math.max(1, width), 0, colors, null, Shader.TileMode.CLAMP);
            }
        });
        setProgressDrawable(track);
    }

    public int[] getHueColors() {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Hues run from 0 to 360 in 60-degree steps, so the seven colours start and end on the
            // same hue.
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        return colors;
    }

    public int[] getColorTemperatureColors() {
        return new int[]{0xFF4A90E2, 0xFFFFFFFF, 0xFFFFA726};
    }
}
