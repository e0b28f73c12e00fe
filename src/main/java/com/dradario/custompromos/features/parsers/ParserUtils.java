/*
 * Provides static factories for Parser instances: list parsers for arrays of enum names and for
 * selector-read elements, and a lookup that maps a primitive or boxed class to the shared parsers
 * declared in Parser. REGION_PREFIX is the separator STRING_PARSER uses to build its
 * language-plus-country locale key.
 */
package com.dradario.custompromos.features.parsers;

import com.dradario.custompromos.features.AnnotatedStateResolver;
import com.dradario.custompromos.features.selectors.Selector;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

    /**
     * Example: "en" + "-r" + "US" gives "en-rUS".
     */
    public static final String REGION_PREFIX = "-r";

    private ParserUtils() {
    }


    /**
     * Each array element is read as a string and converted through AnnotatedStateResolver.valueOf,
     * keeping array order.
     */
    public static <T> Parser<List<T>> enumArrayParser(final Class enumClass) {

        return new Parser<List<T>>() {
            @Override public final List<T> call(JSONObject json, String key) throws JSONException {
                JSONArray jsonArray = json.getJSONArray(key);
                if (jsonArray == null) {
                    return null;
                }
                List<T> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String stringValue = jsonArray.getString(i);
                    resultList.add((T)AnnotatedStateResolver.valueOf(enumClass, stringValue));
                }
                return resultList;
            }
        };
    }

    /**
     * The selector extracts element i. A null result is skipped, but the index written into the
     * item is still its position in the JSON array, not in the returned list. Example: elements
     * [a, skipped, c] give the list [a, c] with index fields set to 0 and 2.
     */
    public static <T> Parser<List<T>> customArrayParser(final Selector<T> arraySelector) {

        return new Parser<List<T>>() {
            @Override public final List<T> call(JSONObject json, String name) throws JSONException {
                JSONArray jsonArray = json.getJSONArray(name);
                if (jsonArray == null) {
                    return null;
                }
                List<T> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    T result = arraySelector.get(jsonArray, i);
                    if (result == null) {
                        continue;
                    }
                    // Every field reported by getIndexFields for the item receives i.
                    List<Field> fields = AnnotatedStateResolver.getIndexFields(result);
                    for (Field field : fields) {
                        try {
                            field.setAccessible(true);
                            field.set(result, i);
                        } catch (IllegalAccessException e) {
                            // A field that can't be set is only printed and keeps its old value;
                            // the item is still added.
                            e.printStackTrace();
                        }
                    }
                    resultList.add(result);
                }
                return resultList;
            }
        };
    }

    /**
     * Primitive classes are boxed with Gson's Primitives.wrap, so int.class and Integer.class both
     * map to INT_PARSER. Any other type, such as Short or Character, returns null.
     */
    public static <T> Parser<T> primitiveParser(Class<T> clazz) {
        if (clazz.isPrimitive()) {
            clazz = (Class<T>)Primitives.wrap(clazz);
        }
        if (clazz == Boolean.class) {
            return (Parser<T>)Parser.BOOL_PARSER;
        }
        if (clazz == Integer.class) {
            return (Parser<T>)Parser.INT_PARSER;
        }
        if (clazz == Long.class) {
            return (Parser<T>)Parser.LONG_PARSER;
        }
        if (clazz == String.class) {
            return (Parser<T>)Parser.STRING_PARSER;
        }
        if (clazz == Double.class) {
            return (Parser<T>)Parser.DOUBLE_PARSER;
        }
        if (clazz == Float.class) {
            return (Parser<T>)Parser.FLOAT_PARSER;
        }
        return null;
    }
}
