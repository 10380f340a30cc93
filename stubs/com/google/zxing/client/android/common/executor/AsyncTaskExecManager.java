package com.google.zxing.client.android.common.executor;

import android.os.AsyncTask;

/**
 * Stand-in for the executor factory of ZXing's Barcode Scanner app: tasks run in parallel on
 * AsyncTask's thread pool.
 */
public final class AsyncTaskExecManager {
    public AsyncTaskExecInterface build() {
        return new AsyncTaskExecInterface() {
            @Override
            public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
        };
    }
}
