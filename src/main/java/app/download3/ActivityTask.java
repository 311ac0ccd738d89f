package app.download3;

import java.lang.ref.WeakReference;

public class ActivityTask <K, V> implements Runnable {
    /**
     * Weak references keep the pending task from holding either object alive.
     */
    private final WeakReference<K> firstRef;
    private final WeakReference<V> secondRef;

    public ActivityTask(K k, V v) {
        firstRef = new WeakReference<>(k);
        secondRef = new WeakReference<>(v);
    }

    @Override
    public final void run() {
        // handlePair runs only when both objects are still reachable; otherwise the task does
        // nothing.
        final K k = firstRef.get();
        if (k != null) {
            final V v = secondRef.get();
            if (v != null) {
                /* Action if instance of the first and second is alive */
                handlePair(k, v);
            }
        }
    }

    public void handlePair(K k, V v) {
        // Subclasses must override this method (or process); the base version throws NullPointerException.
        process(k, v);
    }

    /** The name ImageOperations' task overrides. */
    public void process(K k, V v) {
        throw null;
    }
}
