package app.audio.effect;

/**
 * Holder of the latest visualizer FFT frame, reused for every frame. setData takes the
 * Visualizer's byte layout (DC, Nyquist, then real/imaginary pairs) and getData gives the
 * magnitude of each frequency bin.
 */
public class FrameEditTool {
    private float[] data = new float[0];

    public void setData(byte[] fft) {
        int bins = fft.length / 2 + 1;
        if (data.length != bins) {
            data = new float[bins];
        }
        data[0] = Math.abs(fft[0]);
        data[bins - 1] = Math.abs(fft[1]);
        for (int i = 1; i < bins - 1; i++) {
            float re = fft[2 * i];
            float im = fft[2 * i + 1];
            data[i] = (float) Math.hypot(re, im);
        }
    }

    public float[] getData() {
        return data;
    }
}
