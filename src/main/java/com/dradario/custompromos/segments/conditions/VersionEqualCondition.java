/*
 * Compares a target version against an expected one and passes only when they compare as equal;
 * the subclasses reuse compareVersions and change only the test applied to its sign.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;
import com.dradario.custompromos.segments.conditions.version.Version;

class VersionEqualCondition implements Condition {

    private Version targetVersion;
    private Version expectedVersion;

    VersionEqualCondition(final Version targetVersion, final Version expectedVersion){
        this.targetVersion = targetVersion;
        this.expectedVersion = expectedVersion;
    }

    int compareVersions() {
        return targetVersion.compare(expectedVersion);
    }

    @Override
    public boolean check() {
        return compareVersions() == 0;
    }

}
