package app.executor;

import java.util.concurrent.Executors;

import task.TaskExecutor;

public final class AppExecutor extends TaskExecutor {
    public static volatile AppExecutor instance;
    public final Object lock;

    // Mode 1 builds the plain lock-holding instance; any other mode wraps one of those.
    public AppExecutor(int mode) {
        switch (mode) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                // Any mode other than 1 stores a mode-1 instance as its lock, so the nested
                // construction does not recurse.
                lock = new AppExecutor(1);
                return;
        }
    }

    /**
     * Double-checked lazy creation. The volatile field makes the unlocked first read see a fully
     * built instance, and the second check under the class lock keeps it to one.
     */
    public static AppExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutor.class) {
            if (instance == null) {
                instance = new AppExecutor(0);
            }
        }
        return instance;
    }
}
