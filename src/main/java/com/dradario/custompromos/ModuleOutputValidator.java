/*
 * Validates module output; Module.with fails on any result but PASS.
 */
package com.dradario.custompromos;

import com.dradario.RetryResult;

public abstract class ModuleOutputValidator<O, D> {

    public abstract RetryResult validateOutput(O output, D dependencies);
}
