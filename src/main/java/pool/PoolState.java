package pool;

/**
 * Whether a pooled object currently sits in its pool (set by PoolFactory on acquire/release).
 */
public class PoolState {

    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }

    public boolean isInPool() {
        return inPool;
    }
}
