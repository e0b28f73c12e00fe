/*
 * Runtime-retained field annotation carrying one string; when no value is given, it is the empty
 * string.
 */
package com.dradario.custompromos.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FeatureField {

    String value() default "";

}
