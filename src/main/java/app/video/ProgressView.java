package app.video;

/**
 * Displays progress of a long task; dismissProgress closes the display.
 */
public interface ProgressView {

    /** Shows the given progress in percent. */
    void setProgress(int progress);

    void dismissProgress();
}
