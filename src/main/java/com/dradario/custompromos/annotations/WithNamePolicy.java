/*
 * Runtime-retained annotation on types that picks a NamePolicy through reflection.
 */
package com.dradario.custompromos.annotations;

import com.dradario.custompromos.annotations.model.NamePolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WithNamePolicy {

    /**
     * Leaving the value out selects exact, case-sensitive matching.
     */
    NamePolicy value() default NamePolicy.EQUALS;

}
