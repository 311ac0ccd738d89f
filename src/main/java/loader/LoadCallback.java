package loader;

/**
 * Told whether an image finished loading into its view.
 */
public interface LoadCallback {

    void onLoaded();

    void onFailed();
}
