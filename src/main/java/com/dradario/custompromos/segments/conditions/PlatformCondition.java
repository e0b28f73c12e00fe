/*
 * Compares the current platform enum name with the configured text, ignoring case, so an
 * upper-case enum name matches the same name written in lower case.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;

class PlatformCondition implements Condition {

    private String currentPlatform;
    private String expectedPlatform;

    PlatformCondition(String currentPlatform, String expectedPlatform) {
        this.currentPlatform = currentPlatform;
        this.expectedPlatform = expectedPlatform;
    }

    @Override
    public boolean check() {
        return currentPlatform.equalsIgnoreCase(expectedPlatform);
    }
}
