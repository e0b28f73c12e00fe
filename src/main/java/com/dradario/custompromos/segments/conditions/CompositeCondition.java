/*
 * Combines child conditions with logical AND: check() runs them in order and stops at the first
 * one that fails, and an empty list yields true.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

import java.util.ArrayList;
import java.util.List;

class CompositeCondition implements Condition {

    private final List<Condition> conditions;
    private final String name;

    CompositeCondition(String name, List<Condition> conditions) {
        // Copied, so later changes to the caller's list don't alter this condition.
        this.conditions = new ArrayList<>(conditions);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean check() {
        boolean result = true;
        for (Condition c : conditions) {
            if(!c.check()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
