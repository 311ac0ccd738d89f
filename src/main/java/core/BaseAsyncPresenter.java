package core;

/**
 * Typed holder of work handed to background tasks; AppWallManager only creates one.
 */
public class BaseAsyncPresenter<T> {
}
