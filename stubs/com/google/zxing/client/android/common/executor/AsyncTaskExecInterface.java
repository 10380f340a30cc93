package com.google.zxing.client.android.common.executor;

import android.os.AsyncTask;

/**
 * Stand-in for the executor interface of ZXing's Barcode Scanner app (not in ZXing's served
 * artifacts): runs an AsyncTask with its arguments.
 */
public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
