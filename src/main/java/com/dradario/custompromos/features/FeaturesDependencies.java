/*
 * Dependency view for the features module, adding the shared parser map.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.di.ModuleDependencies;
import com.dradario.custompromos.features.parsers.Parser;

import java.util.Map;

public interface FeaturesDependencies extends ModuleDependencies {

    Map<Class, Parser> getParsers();
}
