/*
 * Records per-item unlocks in SharedPreferences as a JSON map from samplepackId to an expiry in
 * seconds, so isAvailable can say whether a request may be offered. markUnlocked and removeUnlock
 * change that map and write it back. isAvailable returns false while an entry is unexpired or
 * infinite, and removes an expired entry as it checks. The map is parsed from preferences on first
 * use and then kept in the cache field, which every later call edits in place.
 */
package com.dradario.ads3;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradario.ads3.api.AdStateProvider;
import com.dradario.ads3.cache.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public final class SharedPrefsUnlockStore<T extends AdRequest> implements AdStateProvider<T> {
  /**
   * Set by the first loadUnlocks call and returned from then on, so all public methods work on one
   * shared mutable map.
   */
  private Map<String, Long> cache;
  private SharedPreferences prefs;

  private SharedPrefsUnlockStore(Context context) {
    this.prefs = context.getSharedPreferences("ContentUnlocker2", 0);
  }

  public static <T extends AdRequest> AdStateProvider<T> create(Context context) {
    return new SharedPrefsUnlockStore<>(context);
  }

  private static String getStorageKey(Class<? extends AdRequest> clazz) {
    return clazz.getName() + "_collection";
  }

  @Override
  public final void markUnlocked(T t) {
    Map<String, Long> loadUnlocks = loadUnlocks(t);
    long millis = t.cacheTime().millis;
    // Stored value is the expiry time in seconds; the infinite value is stored unchanged
    if (millis != InfiniteTimeValue.INSTANCE.millis) {
      // Example: a cacheTime of 5000 ms at a current time of 10000 ms stores (5000 + 10000) / 1000
      // = 15.
      millis = (millis + System.currentTimeMillis()) / 1000;
    }
    loadUnlocks.put(t.samplepackId(), Long.valueOf(millis));
    saveUnlocks(t, loadUnlocks);
  }

  @Override
  public final void removeUnlock(T t) {
    Map<String, Long> loadUnlocks = loadUnlocks(t);
    loadUnlocks.remove(t.samplepackId());
    saveUnlocks(t, loadUnlocks);
  }

  @Override
  public final boolean isAvailable(T t) {
    Map<String, Long> loadUnlocks = loadUnlocks(t);
    if (!loadUnlocks.isEmpty()) {
      String key = t.samplepackId();
      if (loadUnlocks.containsKey(key)) {
        long longValue = loadUnlocks.get(key).longValue();
        if (longValue == InfiniteTimeValue.INSTANCE.millis) {
          return false;
        }
        // Both sides are whole seconds, so an entry whose expiry equals the current second still
        // counts as unlocked.
        if (longValue >= System.currentTimeMillis() / 1000) {
          return false;
        }
        // Unlock has expired
        loadUnlocks.remove(key);
        saveUnlocks(t, loadUnlocks);
      }
    }
    return true;
  }

  private Map<String, Long> loadUnlocks(T t) {
    if (this.cache != null) {
      return this.cache;
    }
    String storageKey = getStorageKey(t.getClass());
    Gson gson = new Gson();
    String json = this.prefs.getString(storageKey, "");
    // A missing key yields the empty default, so the first run starts with an empty map without
    // parsing.
    HashMap<String, Long> hashMap = json.isEmpty()
        ? new HashMap<>()
        : (HashMap<String, Long>) gson.fromJson(json, new TypeToken<HashMap<String, Long>>() {
        }.getType());
    this.cache = new HashMap<>(hashMap);
    return this.cache;
  }

  private void saveUnlocks(T t, Map<String, Long> map) {
    String storageKey = getStorageKey(t.getClass());
    Gson gson = new Gson();
    SharedPreferences.Editor edit = this.prefs.edit();
    edit.putString(storageKey, gson.toJson(map));
    edit.apply();
  }
}
