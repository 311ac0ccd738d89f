package loader;

/** Receives the result of a request given to TaskScheduler, on the main thread. */
public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
