// Stand-in for the WA SDK's background executor: one daemon worker thread.
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WAExecutor {
    private static final WAExecutor INSTANCE = new WAExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WAExecutor");
        t.setDaemon(true);
        return t;
    });

    public static WAExecutor getInstance() {
        return INSTANCE;
    }

    public void addExecTask(Runnable task) {
        executor.execute(task);
    }
}
