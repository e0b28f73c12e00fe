/*
 * Passes when the purchased set contains every expected item, and an empty expected list always
 * passes. The purchased set is kept as given, while the expected list is copied into a set, so
 * duplicates in it don't matter.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * @see ConditionParser for expectedValue
 */
public class PurchasedItemsCondition implements Condition {

    private static final String TAG = "PurchasedItemsCondition";

    private Set<String> currentValues;
    private Set<String> expectedValues;

    PurchasedItemsCondition(Set<String> currentValues, List<String> expectedValues) {
        this.currentValues = currentValues;
        this.expectedValues = new HashSet<>(expectedValues);

    }

    @Override
    public boolean check() {
        try {
            return checkImpl();
        } catch (InterruptedException e) {
            return false;
        } catch (ExecutionException e) {
            return false;
        }
    }

    private boolean checkImpl() throws InterruptedException, ExecutionException {
        // Example: purchased {a, b, c} with expected [a, c] gives true, and expected [a, d] gives
        // false.
        return currentValues.containsAll(expectedValues);
    }

}
