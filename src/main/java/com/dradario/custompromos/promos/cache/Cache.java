/*
 * Key-value store contract for reading, writing, testing and removing typed entries by key.
 */
package com.dradario.custompromos.promos.cache;

public interface Cache {
    void clean(String name);

    <T> T get(String cacheKey, Class<T> clazz);

    <T> boolean put(String cacheKey, T data);

    boolean hasCache(String key);
}
