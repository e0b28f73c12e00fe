/*
 * Passes when the user number is at least the bound, inclusive: 60 against 60 passes, 59 fails.
 */
package com.dradario.custompromos.segments.conditions;

class PercentFromCondition extends PercentBaseCondition {

    PercentFromCondition(int currentValue, int expectedValue) {
        super(currentValue, expectedValue);
    }

    @Override
    public boolean check() {
        return currentValue >= expectedValue;
    }
}
