/*
 * Runnable queued by CreateCallback that fetches the database singleton with the callback's
 * context and executors, then posts ready as true.
 */
package com.welvelia.android.selfcare.common.db;

class PopulateTask implements Runnable {

    final CreateCallback createCallback;

    PopulateTask(CreateCallback createCallback) {
        this.createCallback = createCallback;
    }

    @Override
    public void run() {
        final UserCacheDatabase database = UserCacheDatabase.getInstance(createCallback.context, createCallback.executorProvider);
        database.markReady();
    }
}
