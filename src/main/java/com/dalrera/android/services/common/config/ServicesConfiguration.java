/*
 * Immutable holder for the executor that runs background work. The field is final and set once in
 * the constructor, so getWorkerExecutor returns the same instance on every call from any thread.
 */
package com.dalrera.android.services.common.config;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Configuration shared by the services: the executor that runs their background work.
 */
public class ServicesConfiguration {

    @NonNull
    private final Executor workerExecutor;

    /**
     * @param workerExecutor executor running background work
     */
    public ServicesConfiguration(@NonNull Executor workerExecutor) {
        this.workerExecutor = workerExecutor;
    }

    /**
     * @return executor running background work
     */
    @AnyThread
    @NonNull
    public Executor getWorkerExecutor() {
        return workerExecutor;
    }
}
