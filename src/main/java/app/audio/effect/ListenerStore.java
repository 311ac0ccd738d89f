/*
 * Runs a platform Visualizer on an audio session and passes its FFT frames to every registered
 * OnVisualizerListener. The visualizer is wanted only while enabled, playing and a session id are
 * all set. refresh opens or releases it and tells listeners the new state. Opening and releasing
 * run on the quick executor under one lock, so callers return before the visualizer changes. Each
 * capture callback copies the frame into one shared holder, zeroing it when not audible, and hands
 * the holder's data to every listener.
 */
package app.audio.effect;

import android.media.audiofx.Visualizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.concurrent.ThreadPools;
import util.Logger;

public class ListenerStore {
    /**
     * Built in the static block; it handles FFT frames and leaves waveform frames unused.
     */
    private static final Visualizer.OnDataCaptureListener captureListener;
    /**
     * Guards every create, enable and release of the visualizer field on the executor threads.
     */
    private static final Object lock;
    private static final List<OnVisualizerListener> listeners;
    private static final List<Object> claims;
    private static final FrameEditTool dataHolder;
    private static Visualizer visualizer;
    private static boolean enabled;
    private static boolean playing;
    private static boolean audible;
    /**
     * -1 means no session and keeps isActive false.
     */
    private static int sessionId = -1;

    public static boolean isActive() {
        return enabled && playing && sessionId != -1;
    }

    public static void refresh() {
        if (isActive()) {
            open();
            // Listeners hear the new state at once, before the queued open or release has run.
            notifyEnabled(true);
        } else {
            release();
            notifyEnabled(false);
        }
    }

    private static void notifyFft(FrameEditTool holder) {
        for (OnVisualizerListener listener : listeners) {
            if (listener != null) {
                // Every listener gets the same array from the shared holder, with null as the
                // second argument.
                listener.onFftData(holder.getData(), null);
            }
        }
    }

    private static void notifyEnabled(boolean isEnabled) {
        for (OnVisualizerListener listener : listeners) {
            if (listener != null) {
                listener.onEnabledChanged(isEnabled);
            }
        }
    }

    public static void open() {
        if (Logger.debug) {
            Log.e("BVisualizer", "open");
        }
        ThreadPools.getQuickExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The lock keeps this from overlapping a queued release. An existing visualizer is
                // left as it is, so a repeated open does nothing.
                synchronized (ListenerStore.getLock()) {
                    try {
                        if (ListenerStore.getVisualizer() == null) {
                            if (Logger.debug) {
                                Log.e("BVisualizer", "open 111 : " + ListenerStore.getSessionId());
                            }
                            ListenerStore.setVisualizer(new Visualizer(ListenerStore.getSessionId()));
                            // Index 1 of the returned range is the largest supported capture size.
                            ListenerStore.getVisualizer().setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                            // Frames arrive at three quarters of the maximum rate, which is in
                            // milliHertz; multiplying before dividing keeps integer precision, so
                            // 20000 gives 15000. Only FFT capture is requested, not waveform.
                            ListenerStore.getVisualizer().setDataCaptureListener(ListenerStore.getCaptureListener(), Visualizer.getMaxCaptureRate() * 3 / 4, false, true);
                            // 0 is Visualizer.SCALING_MODE_NORMALIZED.
                            ListenerStore.getVisualizer().setScalingMode(0);
                            ListenerStore.getVisualizer().setEnabled(true);
                        }
                    } catch (Exception e) {
                        if (Logger.debug) {
                            Logger.warn("BVisualizer", e.getMessage());
                        }
                        // A partly built visualizer is disabled and released, and the finally
                        // block clears the field so the next open starts from scratch.
                        try {
                            if (ListenerStore.getVisualizer() != null) {
                                ListenerStore.getVisualizer().setEnabled(false);
                            }
                        } catch (Exception e2) {
                            Logger.error("BVisualizer", e2);
                        }
                        try {
                            if (ListenerStore.getVisualizer() != null) {
                                ListenerStore.getVisualizer().release();
                            }
                        } catch (Exception e3) {
                            Logger.error("BVisualizer", e3);
                        } finally {
                            ListenerStore.setVisualizer(null);
                        }
                    }
                }
            }
        });
    }

    public static void release() {
        if (Logger.debug) {
            Log.e("BVisualizer", "release");
        }
        ThreadPools.getQuickExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Disable and release are in separate try blocks so one failure doesn't skip the
                // other; the field always ends null.
                synchronized (ListenerStore.getLock()) {
                    try {
                        if (ListenerStore.getVisualizer() != null) {
                            ListenerStore.getVisualizer().setEnabled(false);
                        }
                    } catch (Exception e) {
                        Logger.error("BVisualizer", e);
                    }
                    try {
                        if (ListenerStore.getVisualizer() != null) {
                            ListenerStore.getVisualizer().release();
                        }
                    } catch (Exception e2) {
                        Logger.error("BVisualizer", e2);
                    } finally {
                        ListenerStore.setVisualizer(null);
                    }
                }
            }
        });
    }

    /**
     * Only stored here; the capture callback reads it on every frame.
     */
    public static void setAudible(boolean audibleValue) {
        audible = audibleValue;
    }

    public static void setSessionId(int sessionId2) {
        // Release is queued before refresh queues an open, so the visualizer attached to the old
        // session is dropped first.
        if (sessionId != sessionId2) {
            release();
        }
        sessionId = sessionId2;
        refresh();
    }

    static Visualizer.OnDataCaptureListener getCaptureListener() {
        return captureListener;
    }

    static FrameEditTool getDataHolder() {
        return dataHolder;
    }

    static Object getLock() {
        return lock;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static boolean isPlaying() {
        return playing;
    }

    static boolean isAudible() {
        return audible;
    }

    static int getSessionId() {
        return sessionId;
    }

    static Visualizer getVisualizer() {
        return visualizer;
    }

    static void setVisualizer(Visualizer visualizer2) {
        visualizer = visualizer2;
    }

    static void dispatchFft(FrameEditTool holder) {
        notifyFft(holder);
    }

    static {
        enabled = false;
        playing = false;
        audible = false;
        sessionId = -1;
        dataHolder = new FrameEditTool();
        lock = new Object();
        claims = new ArrayList<>();
        listeners = new ArrayList<>();
        captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                // Frames that arrive while disabled or not playing are dropped without reaching
                // listeners.
                if (ListenerStore.isEnabled() && ListenerStore.isPlaying()) {
                    // When muted, listeners still get frames, but silent ones.
                    if (!ListenerStore.isAudible()) {
                        // This overwrites the buffer the platform passed in.
                        Arrays.fill(fft, (byte) 0);
                    }
                    ListenerStore.getDataHolder().setData(fft);
                    ListenerStore.dispatchFft(ListenerStore.getDataHolder());
                }
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            }
        };
    }

    public interface OnVisualizerListener {
        void onEnabledChanged(boolean enabled);

        /**
         * Called with the holder's data as the first array and null as the second.
         */
        void onFftData(float[] fArr, float[] fArr2);
    }
}
