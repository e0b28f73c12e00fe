/*
 * Contract for matching an enum constant against a string name.
 */
package com.dradario.custompromos.annotations.model;

public interface NameChecker {

    <T extends Enum<T>> boolean check(T obj, String name);

    interface Func {

        boolean call(Enum obj, String name);

    }

}
