/*
 * Passes when the user number is at most the bound, inclusive: 50 against 50 passes, 51 fails.
 */
package com.dradario.custompromos.segments.conditions;

class PercentToCondition extends PercentBaseCondition {

    PercentToCondition(int currentValue, int expectedValue) {
        super(currentValue, expectedValue);
    }

    @Override
    public boolean check() {
        return currentValue <= expectedValue;
    }
}
