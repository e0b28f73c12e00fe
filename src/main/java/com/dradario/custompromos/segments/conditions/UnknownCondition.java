/*
 * Always fails, so a segment that contains it can never match.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

class UnknownCondition implements Condition {
    @Override
    public boolean check() {
        return false;
    }
}
