/*
 * Provides a process-wide TaskExecutor. getInstance lazily builds one outer instance in mode 0,
 * which forwards disk work and main-thread posts to an inner mode-1 instance kept in its lock
 * field. The inner instance runs disk tasks on a four-thread pool and creates its main-looper
 * Handler on the first post.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutor extends TaskExecutor {
    public static volatile AppExecutor instance;
    /**
     * Each override checks whether this is the wrapped inner executor; if so it delegates, and if
     * not it uses this as the monitor for creating the handler.
     */
    public final Object lock;
    public ExecutorService diskIO;
    public volatile Handler mainHandler;

    // Mode 1 builds the plain lock-holding instance; any other mode wraps one of those.
    public AppExecutor(int mode) {
        switch (mode) {
            case 1:
                lock = new Object();
                diskIO = Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                lock = new AppExecutor(1);
                return;
        }
    }

    public static AppExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // Double-checked locking: instance is volatile, so a thread that skips the block still
        // sees a fully built object.
        synchronized (AppExecutor.class) {
            if (instance == null) {
                instance = new AppExecutor(0);
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        if (lock instanceof AppExecutor) {
            ((AppExecutor) lock).executeOnDiskIO(runnable);
            return;
        }
        diskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        if (lock instanceof AppExecutor) {
            ((AppExecutor) lock).postToMainThread(runnable);
            return;
        }
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
