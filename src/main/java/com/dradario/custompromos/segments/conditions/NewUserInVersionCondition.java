package com.dradario.custompromos.segments.conditions;

import com.dradario.custompromos.compat.modules.Condition;
import com.dradario.custompromos.segments.conditions.version.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether the user first launched the app at or after the target version, based on the
 * recorded launched versions.
 */
class NewUserInVersionCondition implements Condition {

    private List<Version> launchedVersions;
    private Version targetVersion;

    NewUserInVersionCondition(List<Version> launchedVersions, Version targetVersion) {
        this.launchedVersions = new ArrayList<>(launchedVersions);
        this.targetVersion = targetVersion;
    }

    @Override
    public boolean check() {

        // an empty list of launched versions or an empty target version counts as a new user
        if (launchedVersions.isEmpty() || targetVersion.isEmpty()) {
            return true;
        }

        // condition is true when no launched version is older than the target one
        for(Version version : launchedVersions) {
            // Only an exact -1 from compare counts as an older launched version.
            if(version.compare(targetVersion) == -1) {
                return false;
            }
        }

        return true;
    }

}
