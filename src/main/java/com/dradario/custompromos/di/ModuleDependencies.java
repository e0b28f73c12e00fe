/*
 * Per-module dependency view that exposes the shared top-level provider.
 */
package com.dradario.custompromos.di;

public interface ModuleDependencies {

    DependenciesProvider getUpper();
}
