/*
 * Stores each entry as a JSON file named by its key inside the context's cache directory,
 * converting with Gson. Presence is judged only by whether that file exists, so hasCache, get and
 * clean all agree on that test. get and put are synchronized on the instance; hasCache and clean
 * are not.
 */
package com.dradario.custompromos.promos.cache;

import android.content.Context;

import com.dradario.custompromos.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GsonDiskCache implements Cache {
    private static final String TAG = "GsonDiskCache";
    private Context context;
    private Logger mLogger;
    private Gson mGson = new Gson();

    public GsonDiskCache(Context context, Logger logger) {
        this.context = context;
        mLogger = logger;
    }

    /**
     * Returns null when the file is absent, when reading fails, or when the JSON cannot be parsed
     * into clazz; a stored JSON null also comes back as null.
     */
    @Override
    public synchronized <T> T get(String name, Class<T> clazz) {
        if (!hasCache(name)) {
            mLogger.d(TAG, "cache doesn't contain value for name : " + name);
            return null;
        }
        File file = new File(context.getCacheDir(), name);
        try (FileReader fileReader = new FileReader(file)) {
            T result = mGson.fromJson(fileReader, clazz);
            mLogger.d(TAG, "received from cache result : " + result);
            return result;
        } catch (IOException | JsonParseException e) {
            // Read and parse failures are only printed, not reported through mLogger, and the
            // method falls through to null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized <T> boolean put(String name, T data) {
        try {
            File file = new File(context.getCacheDir(), name);
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            // FileWriter truncates the existing file, so each put replaces the whole entry instead
            // of appending.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(mGson.toJson(data));

            writer.close();
            mLogger.d(TAG, "data saved in cache with name : " + name);
            // True only after the full JSON text has been written and the writer closed.
            return true;
        } catch (IOException e) {
            mLogger.e(TAG, "can't write cache in file with name : " + name);
            return false;
        }
    }

    @Override
    public boolean hasCache(String key) {
        Boolean result = new File(context.getCacheDir(), key).exists();
        mLogger.d(TAG, "contains key : " + key + " result : " + result);
        return result;
    }

    @Override
    public void clean(String name) {
        // A missing entry returns silently, and the result of delete is ignored, so a failed
        // delete goes unreported.
        if (!hasCache(name)) return;
        //noinspection ResultOfMethodCallIgnored
        new File(context.getCacheDir(), name).delete();
    }
}
