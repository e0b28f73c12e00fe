/*
 * Contract for checking condition names and listing the valid ones, with a shared EMPTY instance
 * that accepts nothing.
 */
package com.dradario.custompromos.compat.modules;

import java.util.Collections;
import java.util.List;

public interface ConditionsProvider {

    boolean isValid(String condition);
    List<String> getValidConditions();

    /**
     * Rejects every condition; getValidConditions returns an empty list.
     */
    ConditionsProvider EMPTY = new ConditionsProvider() {
        @Override
        public final boolean isValid(String condition) {
            return false;
        }

        @Override
        public final List<String> getValidConditions() {
            // Collections.emptyList() is immutable, so callers cannot add to what this returns.
            return Collections.emptyList();
        }
    };
}
