/*
 * Checked error naming a class that has no registered parser.
 */
package com.dradario.custompromos.features;

public class ParserNotFoundException extends Throwable {

    public ParserNotFoundException(Class clazz) {
        super("Parser for class " + clazz + " not registered in features");
    }
}
