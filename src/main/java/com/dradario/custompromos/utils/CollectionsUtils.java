/*
 * Varargs builders for a new mutable HashSet or ArrayList, each copied from the argument array.
 */
package com.dradario.custompromos.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionsUtils {

    private CollectionsUtils() {}

    @SafeVarargs
    public static <T> Set<T> newHashSet(T... items) {
        // Duplicates collapse: newHashSet("a", "a") has one element.
        return new HashSet<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> newArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
