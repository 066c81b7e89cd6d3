package com.weldeno.base;

import android.os.Handler;
import android.os.Looper;

/**
 * execute() runs onPreExecute on the caller's thread, doInBackground on a new thread, then
 * onPostExecute with its result on the main thread.
 */
public abstract class AbstractAsyncTask<T> {

    public abstract void onPreExecute();

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    public void execute() {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
