/*
 * Matches when the region, which the parser takes from the server header or the device, equals any
 * listed region ignoring case; an empty list never matches.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

import java.util.ArrayList;
import java.util.List;

class RegionCondition implements Condition {

    private String currentRegion;
    private ArrayList<String> regions;

    RegionCondition(String currentRegion, List<String> regions) {
        this.currentRegion = currentRegion;
        this.regions = new ArrayList<>(regions);
    }

    @Override
    public boolean check() {
        for (String region : regions) {
            if (region.equalsIgnoreCase(currentRegion)) {
                return true;
            }
        }
        return false;
    }
}
