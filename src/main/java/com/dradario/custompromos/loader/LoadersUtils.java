/*
 * Static helpers for the loaders: a connectivity check, reading a stream into text, and a
 * main-thread guard. Two runInThread variants run a Callable on a new thread and hand the result
 * to a consumer on a handler's thread or an activity's UI thread.
 */
package com.dradario.custompromos.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

public class LoadersUtils {

    private LoadersUtils() {
    }

    /**
     * True only when an active network exists and is connected; getActiveNetworkInfo returns null
     * when there is no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Every line, including the last, ends with '\n' in the result, and CRLF endings become '\n'.
     * Closing the reader in finally also closes in, and close failures are ignored.
     */
    public static String getString(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder out = new StringBuilder();
        try {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        } finally {
            try {
                r.close();
            } catch (Exception e) {
            }
        }
        return out.toString();
    }

    public static void ensureMainLooper() {
        // Compares looper identity, so a thread with no looper also fails the check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Method should be started in main looper");
        }
    }

    /**
     * Each call starts a new, unpooled thread. If the callable throws, the exception is printed
     * and nothing is posted, so the consumer never runs for that call. Exceptions thrown by the
     * consumer are dropped. A null consumer still posts an empty step to the handler.
     */
    public static <T> void runInThread(final Handler handler, final Callable<T> callable, final Consumer<T> consumer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callable.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (consumer != null) {
                                try {
                                    consumer.accept(result);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as the handler variant, with the result delivered on the activity's UI thread.
     */
    public static <T> void runInThread(final Activity activity, final Callable<T> callable, final Consumer<T> consumer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = callable.call();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (consumer != null) {
                                try {
                                    consumer.accept(result);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
