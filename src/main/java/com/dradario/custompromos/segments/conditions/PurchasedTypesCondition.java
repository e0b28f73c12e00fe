/*
 * Passes when the purchased type set contains every expected type, and an empty expected list
 * always passes. The purchased set is kept as given, while the expected list is copied into a set,
 * so duplicates in it don't matter.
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
public class PurchasedTypesCondition implements Condition {

    private static final String TAG = "PurchasedTypesCondition";

    private Set<String> purchasedTypes;
    private Set<String> expectedValues;

    PurchasedTypesCondition(Set<String> purchasedTypes, List<String> expectedValues) {
        this.purchasedTypes = purchasedTypes;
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
        // Example: types {sub, once} with expected [sub] give true, and expected [sub, gift] give
        // false.
        return purchasedTypes.containsAll(expectedValues);
    }

}
