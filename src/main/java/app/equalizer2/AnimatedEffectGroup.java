/*
 * Runs a playback effect preset whose behaviour depends on VersionCheck.isSupported(). Where it
 * returns true, the preset only turns on loudness at 0.888 strength through
 * PresetEffectGroup.attach. Where it returns false, the preset instead changes playback speed and
 * pitch every 500 ms on the main thread. attach starts a run loop that reposts itself, and detach
 * stops that loop and puts speed and pitch back to 1.
 */
package app.equalizer2;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import util.VersionCheck;

import app.playback.AudioController;

import effect.EffectModules;

class AnimatedEffectGroup extends PresetEffectGroup implements Runnable {
    private float level = 0;
    private boolean increasing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    @Override
    public void attach(@NonNull EffectModules effectModules) {
        super.attach(effectModules);
        if (!VersionCheck.isSupported()) {
            running = true;
            // Removing any pending post first keeps a repeated attach from starting a second loop.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (!VersionCheck.isSupported()) {
            running = false;
            handler.removeCallbacks(this);
            // Clearing the level and direction makes the next attach start the sweep again from
            // the bottom.
            level = 0f;
            increasing = false;
            AudioController.getInstance().setSpeedAndPitch(1F, 1F, false);
        }
    }

    @Override
    public int getGroupIndex() {
        return 1;
    }

    @Override
    protected float getLoudnessStrength() {
        return VersionCheck.isSupported() ? 0.888F : 0F;
    }

    @Override
    protected boolean isLoudnessEnabled() {
        return VersionCheck.isSupported();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Posting the next tick before the update keeps the 500 ms cadence going until detach
        // clears running and removes the callback.
        handler.postDelayed(this, 500);
        // sweep the level back and forth between 0.1 and 0.9, so neither speed nor pitch reaches 0
        if (!increasing) {
            // Steps by 0.1 per tick, so a full sweep from 0.1 to 0.9 takes eight ticks, 4 seconds.
            level = Math.round((level + 0.1f) * 10F) / 10F;
            // While increasing is false the level climbs, and reaching 0.9 flips the flag so the
            // next tick steps down.
            if (level >= 0.9F) {
                increasing = true;
            }
        } else {
            level = Math.round((level - 0.1f) * 10F) / 10F;
            // Stepping down from 0.9 reaches 0.1 after eight ticks, where the flag flips back and
            // the climb starts again.
            if (level <= 0.1F) {
                increasing = false;
            }
        }
        // Speed and pitch move in opposite directions and add up to 1, e.g. level 0.3 gives speed
        // 0.3 and pitch 0.7.
        AudioController.getInstance().setSpeedAndPitch(level, 1F - level, false);
    }
}
