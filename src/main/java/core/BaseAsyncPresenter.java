package core;

/**
 * Typed holder of work handed to background tasks; AppWallManager only creates one.
 */
public class BaseAsyncPresenter<T> {

    /** Receives the result of a background task. */
    public interface Callback<T> {
        void onResult(T result);
    }
}
