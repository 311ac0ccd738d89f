/*
 * A LinkedBlockingQueue that removes any element equal to the incoming one before each insert, so
 * a repeated element is kept once, at the tail. ThreadPools uses it as an executor work queue, and
 * ThreadPoolExecutor enqueues tasks through offer.
 */
package concurrent;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DedupQueue<E> extends LinkedBlockingQueue<E> {

    @Override
    public boolean add(E e) {
        remove(e);
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        removeAll(c);
        return super.addAll(c);
    }

    @Override
    public synchronized boolean offer(E e) {
        remove(e);
        return super.offer(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        remove(e);
        return super.offer(e, timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        remove(e);
        super.put(e);
    }
}
