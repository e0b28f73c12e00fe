/*
 * Name-matching strategies for enum constants: each constant wraps a Func that compares the
 * constant's name() with a given string, and check only delegates to it. The strategies range from
 * exact and case-insensitive equality to treating underscores as spaces, and the camel-case
 * strategy builds on the underscore one.
 */
package com.dradario.custompromos.annotations.model;

public enum NamePolicy implements NameChecker {

    EQUALS(new Func() {
        @Override
        public final boolean call(Enum obj, String name) {
            return obj.name().equals(name);
        }
    }), IGNORE_CASE(new Func() {
        @Override
        public final boolean call(Enum obj, String name) {
            return obj.name().equalsIgnoreCase(name);
        }
    }),
    UNDERSCORES_TO_CAMELCASE(new Func() {

        @Override
        public final boolean call(Enum obj, String name) {
            // split camel case words with spaces, then compare as UNDERSCORES_TO_SPACES
            name = name.replaceAll(String.format("%s|%s|%s",
                    "(?<=[A-Z])(?=[A-Z][a-z])",
                    "(?<=[^A-Z])(?=[A-Z])",
                    "(?<=[A-Za-z])(?=[^A-Za-z])"
            ), " ");
            // The later constant is read only when call runs, after every constant has been built,
            // so this forward reference is resolved by then.
            return UNDERSCORES_TO_SPACES.check(obj, name);
        }
    }),
    UNDERSCORES_TO_SPACES(new Func() {
        @Override
        public final boolean call(Enum obj, String name) {
            return obj.name().replaceAll("_", " ").equalsIgnoreCase(name);
        }
    });

    private Func funImpl;

    NamePolicy(Func func) {
        funImpl = func;
    }

    @Override
    public final <T extends Enum<T>> boolean check(T obj, String name) {
        return funImpl.call(obj, name);
    }

}
