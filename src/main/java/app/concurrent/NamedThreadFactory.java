/*
 * Creates threads named from a fixed prefix plus a running number, e.g. prefix l-io gives l-io-0,
 * then l-io-1.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private String namePrefix;

    private int threadCount;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + (threadCount++));
    }
}
