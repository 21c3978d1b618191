/*
 * Hands each task to a new Thread named "disk_io_" plus a counter from 0; getAndIncrement gives
 * every thread, even ones made concurrently, its own number.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the threads of AppExecutor's disk-IO pool. */
public final class PoolThreadFactory implements ThreadFactory {
    public final AtomicInteger threadId = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("disk_io_" + threadId.getAndIncrement());
        return thread;
    }
}
