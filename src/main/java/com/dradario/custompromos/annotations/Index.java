/*
 * Runtime-retained marker annotation with no members, allowed only on fields and readable through
 * reflection.
 */
package com.dradario.custompromos.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
