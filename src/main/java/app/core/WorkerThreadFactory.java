/*
 * Thread factory that gives plain new threads, which take their priority and daemon flag from the
 * creating thread.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}
