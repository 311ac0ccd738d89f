package app.task;

/**
 * The clean task behind a scanner; setNotify(true) makes it toast the result.
 */
public interface ScanTask {

    void setNotify(boolean notify);
}
