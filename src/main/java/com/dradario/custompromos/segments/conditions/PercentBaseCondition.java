/*
 * Holds a user number and a configured bound, which subclasses compare in check().
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

abstract class PercentBaseCondition implements Condition {

    int expectedValue;
    int currentValue;

    PercentBaseCondition(int currentValue, int expectedValue) {
        this.currentValue = currentValue;
        this.expectedValue = expectedValue;
    }
}
