/*
 * A LinkedBlockingQueue whose insert methods first remove a pending element equal to the new one,
 * so a resubmitted item moves to the tail instead of being held twice. ThreadPools uses it as the
 * work queue of its single-thread executor.
 */
package app.concurrent;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DedupLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

    @Override
    public boolean add(E e) {
        // remove uses equals and drops one match, e.g. queue [A, B] then add(A) gives [B, A].
        this.remove(e);
        return super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Drops every queued element equal to any member of the collection before they are
        // appended.
        this.removeAll(collection);
        return super.addAll(collection);
    }

    @Override
    public synchronized boolean offer(E e) {
        this.remove(e);
        return super.offer(e);
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        this.remove(e);
        return super.offer(e, timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        this.remove(e);
        super.put(e);
    }
}
