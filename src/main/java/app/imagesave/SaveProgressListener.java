/*
 * Receives save progress as a 0 to 100 percentage, then a finish signal.
 */
package app.imagesave;

public interface SaveProgressListener {
    void onSaveFinished();

    void onSaveProgress(int progress);
}
