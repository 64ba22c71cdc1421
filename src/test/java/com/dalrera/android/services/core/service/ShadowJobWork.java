/*
 * Replaces Robolectric's JobScheduler implementation so that work enqueued for JobIntentService
 * jobs is also kept in a static list, as intents addressed to the job's service. Tests call
 * reset() before each test and run() whenever they want the queued work done. run() drains the
 * list one item at a time, each on a new thread the caller waits on, so work runs in order and its
 * exceptions reach the test.
 */
package com.dalrera.android.services.core.service;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Robolectric's job scheduler with the work of enqueued jobs kept (it drops it): run() hands each
 * work item, in order, to a new instance of its job's service on a worker thread, as
 * JobIntentService does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Filled from whatever thread enqueues work and drained by run(), so every access is
     * synchronized on the list itself.
     */
    private static final List<Intent> WORK = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (WORK) {
            // The intent gets the job's service as its component, which run() instantiates; the
            // super call keeps the scheduler's own record of the job.
            WORK.add(item.getIntent().setComponent(job.getService()));
        }
        return super.enqueue(job, item);
    }

    /**
     * JobIntentService keeps, for the whole process, the job scheduler of the first Application
     * that enqueued work; a test's own Application and this shadow take over after this call.
     */
    public static void reset() throws Exception {
        // The static map of enqueuers is not public, so it is read and cleared through reflection.
        java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        synchronized (WORK) {
            WORK.clear();
        }
    }

    /** Runs the work enqueued so far and the work it enqueues in turn. */
    public static void run() throws Exception {
        // onHandleWork is protected on JobIntentService, so it is called through reflection on
        // each new service.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The list is checked again every round, so work enqueued while an item is handled runs
        // within the same call.
        while (true) {
            Intent work;
            synchronized (WORK) {
                if (WORK.isEmpty()) {
                    return;
                }
                // The lock is released before the work is handled, so a handler that enqueues more
                // work does not block on it.
                work = WORK.remove(0);
            }
            Service service = Robolectric.buildService(Class.forName(work.getComponent().getClassName()).asSubclass(Service.class)).create().get();
            // An exception thrown by onHandleWork makes task.get() throw ExecutionException, which
            // fails the test.
            FutureTask<Object> task = new FutureTask<>(() -> handle.invoke(service, work));
            new Thread(task).start();
            task.get();
        }
    }
}
