package com.weldalor.readmi.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background pool for work that must stay off the main thread.
 */
public final class AppExecutor {

    public static final Executor executor = Executors.newCachedThreadPool();

    private AppExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
