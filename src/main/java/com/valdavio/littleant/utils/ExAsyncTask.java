package com.valdavio.littleant.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like helper: onPreExecute runs on the caller's thread, doInBackground on a pool
 * thread, onPostExecute on the main thread. One instance may be executed again and again.
 */
public abstract class ExAsyncTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract T doInBackground();

    public void onPostExecute(T result) {
    }

    public void execute() {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                final T result = doInBackground();
                HANDLER.post(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
