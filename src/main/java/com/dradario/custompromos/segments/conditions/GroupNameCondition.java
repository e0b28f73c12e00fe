package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

/**
 * This field is used in JSON in segments, but in fact it not used in condition check and
 * serves only as data for condition group
 */
class GroupNameCondition implements Condition {

    @Override
    public boolean check() {
        // Always passing keeps the composite result dependent only on the real conditions.
        return true;
    }
}
