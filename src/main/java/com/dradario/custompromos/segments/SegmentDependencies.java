/*
 * Declares the user and device facts that segment conditions are checked against: platform, app
 * version, language, region, launched versions, per-group user numbers and the context.
 */
package com.dradario.custompromos.segments;

import android.content.Context;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.di.ModuleDependencies;
import com.dradario.custompromos.segments.conditions.version.Version;

import java.util.List;

public interface SegmentDependencies extends ModuleDependencies {

    ConfigManager.PlatformType getPlatform();

    Version getVersion();

    String getLanguage();

    String getRegion();

    int getUserNumber(String groupName);

    Context getContext();

    List<Version> getLaunchedVersions();
}
