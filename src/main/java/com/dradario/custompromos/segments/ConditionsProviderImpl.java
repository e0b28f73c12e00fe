/*
 * Holds the names of the segments that matched and answers membership queries with an exact,
 * case-sensitive lookup in that list.
 */
package com.dradario.custompromos.segments;

import com.dradario.custompromos.compat.modules.ConditionsProvider;

import java.util.List;

/**
 * This is Conditions provider, which stores all correct conditions.
 */
public class ConditionsProviderImpl implements ConditionsProvider {

    /**
     * Stored as given, not copied, so later changes to the caller's list show through here.
     */
    List<String> mValid;

    public ConditionsProviderImpl(List<String> validConditions) {
        mValid = validConditions;
    }

    @Override
    public List<String> getValidConditions() {
        return mValid;
    }

    @Override
    public boolean isValid(String target) {
        return mValid.contains(target);
    }

}
