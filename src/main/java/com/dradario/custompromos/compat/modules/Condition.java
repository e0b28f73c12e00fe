/*
 * Single-method predicate that reports whether a condition holds.
 */
package com.dradario.custompromos.compat.modules;

public interface Condition {

    boolean check();

}
