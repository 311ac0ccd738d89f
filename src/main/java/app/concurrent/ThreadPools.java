/*
 * Hands out process-wide executors, each built on first request under the class lock and kept in a
 * volatile field so later calls skip the lock. Each pool has equal core and maximum sizes and an
 * unbounded queue, so extra tasks wait in the queue rather than starting threads or being
 * rejected. The single executor differs from the quick one only in its queue, which moves a
 * resubmitted pending task to the back instead of queuing it twice.
 */
package app.concurrent;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static volatile ThreadPoolExecutor netExecutor;
    private static volatile ThreadPoolExecutor ioExecutor;
    private static volatile ThreadPoolExecutor netImageExecutor;
    private static volatile ThreadPoolExecutor quickExecutor;
    private static volatile ThreadPoolExecutor singleExecutor;

    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ThreadPools.class) {
                if (ioExecutor == null) {
                    // Three fixed threads, l-io-0 to l-io-2. The one-minute keep-alive applies
                    // only to threads above the core size, and these pools never create any.
                    ioExecutor = new ThreadPoolExecutor(3,3, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-io"));
                }
            }
        }
        return ioExecutor;
    }

    public static boolean isMainThread() {
        // True only on the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static Executor getNetExecutor() {
        if (netExecutor == null) {
            synchronized (ThreadPools.class) {
                if (netExecutor == null) {
                    netExecutor = new ThreadPoolExecutor(3,3,1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-net"));
                }
            }
        }
        return netExecutor;
    }

    public static Executor getNetImageExecutor() {
        if (netImageExecutor == null) {
            synchronized (ThreadPools.class) {
                if (netImageExecutor == null) {
                    netImageExecutor = new ThreadPoolExecutor(3,3, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-netImage"));
                }
            }
        }
        return netImageExecutor;
    }

    public static Executor getQuickExecutor() {
        if (quickExecutor == null) {
            synchronized (ThreadPools.class) {
                if (quickExecutor == null) {
                    quickExecutor = new ThreadPoolExecutor(1,1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-quick"));
                }
            }
        }
        return quickExecutor;
    }

    public static Executor getSingleExecutor() {
        if (singleExecutor == null) {
            synchronized (ThreadPools.class) {
                if (singleExecutor == null) {
                    // ThreadPoolExecutor passes new tasks to its queue with offer, so the dedup
                    // queue first drops an equal waiting task. Unless a Runnable overrides equals,
                    // this only merges the very same Runnable object.
                    singleExecutor =new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new DedupLinkedBlockingQueue<>(), new NamedThreadFactory("l-single"));
                }
            }
        }
        return singleExecutor;
    }
}
