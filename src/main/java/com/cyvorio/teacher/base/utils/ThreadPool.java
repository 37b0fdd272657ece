/*
 * A lazily created singleton around a fixed pool of four threads; tasks beyond four wait in the
 * pool's queue.
 */
package com.cyvorio.teacher.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pool for background work.
 */
public final class ThreadPool {

    private static final int POOL_SIZE = 4;

    private static ThreadPool instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

    private ThreadPool() {
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
