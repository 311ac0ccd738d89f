/*
 * Lazily builds and hands out six process-wide ThreadPoolExecutors. Each is created on first
 * request by double-checked locking on a volatile field, with ThreadPools.class as the lock. Five
 * of them queue work in a DedupQueue, so resubmitting a Runnable equal to one still waiting drops
 * the waiting copy and requeues it at the tail. The parallel pool uses a plain queue and runs
 * duplicates. Only the parallel pool can be shut down, and the next getParallelExecutor call then
 * builds a fresh one.
 */
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
	private static volatile Executor serialExecutor;
	private static volatile ThreadPoolExecutor parallelExecutor;
	private static volatile Executor singleExecutor;
	private static volatile Executor secondaryExecutor;
	private static volatile Executor backgroundExecutor;
	private static volatile Executor primaryExecutor;


	public static void shutdownParallelExecutor() {
		synchronized (ThreadPools.class) {
			// The field is read once under the lock and nulled before shutdownNow, so a later
			// getter sees null and creates a new pool instead of returning the stopped one.
			ThreadPoolExecutor executor = parallelExecutor;
			if (executor != null) {
				parallelExecutor = null;
				executor.shutdownNow();
			}
		}
	}


	public static Executor getPrimaryExecutor() {
		if (primaryExecutor == null) {
			synchronized (ThreadPools.class) {
				if (primaryExecutor == null) {
					// Core and maximum size are both 5 on an unbounded queue, so the pool stays at
					// five threads and extra tasks wait in the queue.
					primaryExecutor = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, new DedupQueue<Runnable>());
				}
			}
		}
		return primaryExecutor;
	}

	public static Executor getSecondaryExecutor() {
		if (secondaryExecutor == null) {
			synchronized (ThreadPools.class) {
				if (secondaryExecutor == null) {
					secondaryExecutor = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, new DedupQueue<Runnable>());
				}
			}
		}
		return secondaryExecutor;
	}

	public static Executor getParallelExecutor() {
		ThreadPoolExecutor executor = parallelExecutor;
		if (executor == null) {
			synchronized (ThreadPools.class) {
				executor = parallelExecutor;
				if (executor == null) {
					executor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
					parallelExecutor = executor;
				}
			}
		}
		return executor;
	}

	public static Executor getSingleExecutor() {
		if (singleExecutor == null) {
			synchronized (ThreadPools.class) {
				if (singleExecutor == null) {
					singleExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new DedupQueue<Runnable>());
				}
			}
		}
		return singleExecutor;
	}

	public static Executor getSerialExecutor() {
		if (serialExecutor == null) {
			synchronized (ThreadPools.class) {
				if (serialExecutor == null) {
					serialExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new DedupQueue<Runnable>());
				}
			}
		}
		return serialExecutor;
	}
	
	public static Executor getBackgroundExecutor() {
		if (backgroundExecutor == null) {
			synchronized (ThreadPools.class) {
				if (backgroundExecutor == null) {
					backgroundExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new DedupQueue<Runnable>());
				}
			}
		}
		return backgroundExecutor;
	}
}
