/*
 * Base for resolvers that copy configuration into feature instances. Its static helpers, shared by
 * subclasses, look up enum constants with an optional custom name rule and define which types
 * count as primitive-like.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.annotations.WithNamePolicy;
import com.dradario.custompromos.annotations.model.NameChecker;
import com.google.gson.internal.Primitives;

public abstract class FeatureStateResolver {

    public abstract void resolveState(Object feature, UnresolvedFeature state);

    /**
     * @return constant from kClass enum by name contained in enumItemName
     */
    public static <T extends Enum<T>> T valueOf(Class<T> kClass, String enumItemName) {
        // The checker comes from a WithNamePolicy annotation or, when the enum implements
        // NameChecker, from its first constant; otherwise exact Enum.valueOf applies. The first
        // constant the checker accepts wins, and no match throws IllegalArgumentException.
        NameChecker checker;
        if (kClass.isAnnotationPresent(WithNamePolicy.class)) {
            checker = kClass.getAnnotation(WithNamePolicy.class)
                    .value();
        } else if (NameChecker.class.isAssignableFrom(kClass)) {
            //noinspection RedundantCast
            checker = (NameChecker) kClass.getEnumConstants()[0];
        } else {
            return Enum.valueOf(kClass, enumItemName);
        }
        T[] enumValues = kClass.getEnumConstants();
        for (T value : enumValues) {
            if (checker.check(value, enumItemName)) {
                return value;
            }
        }
        throw new IllegalArgumentException("can't find enum item with name " + enumItemName);
    }

    /**
     * checking if class object is primitive type be means of feature model
     */

    public static boolean isPrimitive(Class aClass) {
        // String counts as primitive-like alongside primitives and wrappers, so int, Integer and
        // String all take the primitive parser path.
        return Primitives.isPrimitive(aClass) || Primitives.isWrapperType(aClass) || aClass == String.class;
    }
}
