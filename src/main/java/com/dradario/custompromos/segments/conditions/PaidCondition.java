/*
 * Compares two booleans: check() is true when the current value equals the expected one, so a
 * current false against an expected false also passes.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

@Deprecated
public class PaidCondition implements Condition {

    private boolean currentValue;
    private boolean expectedValue;

    PaidCondition(boolean currentValue, boolean expectedValue) {
        this.currentValue = currentValue;
        this.expectedValue = expectedValue;
    }

    @Override
    public boolean check() {
        return currentValue == expectedValue;
    }
}
