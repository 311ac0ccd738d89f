package pool;

import android.util.Log;

import androidx.core.util.Pools;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds pools that create objects on demand when empty and reset each object as it is returned.
 */
public final class PoolFactory {

    private static final Resetter<Object> NOOP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Pool for Poolable objects whose state is only flagged in and out of the pool, with no
     * content reset.
     */
    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(Pools.Pool<T> pool,
                                                                          Factory<T> factory) {
        return wrapPool(pool, factory, PoolFactory.<T>noopResetter());
    }

    private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool,
                                              Factory<T> factory,
                                              Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    /**
     * The unchecked cast is sound because the shared resetter never touches its argument.
     */
    private static <T> Resetter<T> noopResetter() {
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Create a fixed-sized pool.
     *
     * @param size The max size of the pool
     * @param factory The factory will be used to create object when there is no cached objects
     *                available.
     * @param <T> The pool type
     */
    public static <T extends Poolable> Pools.Pool<T> createFixedPool(int size, Factory<T> factory) {
        return withDefaultResetter(new SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    /**
     * Create a fixed-sized pool of list.
     *
     * @param size The max size of the pool
     * @param <T> The type of elements inside each list
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        // Lists are cleared on release, so a reused list always comes back empty.
        return wrapPool(new SynchronizedPool<List<T>>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<T>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                object.clear();
            }
        });
    }

    /**
     * Factory to make new object
     *
     * @param <T> Type of the object will be created
     */
    public interface Factory<T> {
        public T create();
    }

    /**
     * Reset when the object returned to the pool
     *
     * @param <T> The pool object type
     */
    public interface Resetter<T> {
        public void reset(T object);
    }

    /**
     * An element of the pool need to implement this interface
     */
    public interface Poolable {

        PoolState getPoolState();
    }

    /**
     * Wraps a pool so that acquire never returns null and release always runs the resetter.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {

        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T t) {
            // Mark the object as pooled before handing it to the inner pool, so its state is
            // already set when a later acquire takes it out.
            if (t instanceof Poolable) {
                ((Poolable) t).getPoolState().setInPool(true /* isInPool */);
            }
            resetter.reset(t);
            // The object is reset and flagged even when the inner pool is full and rejects it, in
            // which case this returns false.
            return pool.release(t);
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty pool falls back to the factory, so the fixed size caps only how many
            // objects are cached, not how many exist.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Objects fresh from the factory are also marked as out of the pool.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setInPool(false /* isInPool */);
            }
            return result;
        }
    }
}
