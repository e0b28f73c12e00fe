/*
 * Passes when the target version compares at or above the expected version, using the sign from
 * the inherited compareVersions.
 */
package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.segments.conditions.version.Version;

class VersionGreaterOrEqualCondition extends VersionEqualCondition {

    VersionGreaterOrEqualCondition(final Version targetVersion, final Version expectedVersion) {
        super(targetVersion, expectedVersion);
    }

    @Override
    public boolean check() {
        return compareVersions() >= 0;
    }

}
