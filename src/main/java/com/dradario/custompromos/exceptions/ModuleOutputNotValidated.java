/*
 * Throwable that records which validator rejected a module's output and the RetryResult to apply,
 * putting the validator's class name in the message.
 */
package com.dradario.custompromos.exceptions;

import com.dradario.RetryResult;
import com.dradario.custompromos.ModuleOutputValidator;

/**
 * Pass this exception in case if module output not validated with special validator
 */
public class ModuleOutputNotValidated extends Throwable {

    private final Class<? extends ModuleOutputValidator> validatorClass;
    private final RetryResult resolvingType;

    public ModuleOutputNotValidated(Class<? extends ModuleOutputValidator> validatorClass, RetryResult resolvingType) {
        // validatorClass must be non-null, since getName is called on it while the message is
        // built.
        super("Output of module not validated with validator : " + validatorClass.getName());
        this.validatorClass = validatorClass;
        this.resolvingType = resolvingType;
    }

    public RetryResult getResolvingType() {
        return resolvingType;
    }
}
