/*
 * Fills a feature object's fields from configuration JSON by reflection. resolveState walks the
 * fields marked with FeatureField, skips numeric Index fields, and picks a Parser for each field
 * type. It then asks UnresolvedFeature for the value under the annotation's name. Parsers are
 * cached in the supplied map and created on first use for arrays, primitive-like types, enums and
 * other classes. Other classes are built through their no-argument constructor and have their own
 * annotated fields filled recursively.
 */
package com.dradario.custompromos.features;

import com.dradario.custompromos.annotations.FeatureField;
import com.dradario.custompromos.annotations.Index;
import com.dradario.custompromos.annotations.Optional;
import com.dradario.custompromos.features.parsers.CustomParser;
import com.dradario.custompromos.features.parsers.Parser;
import com.dradario.custompromos.features.parsers.ParserUtils;
import com.dradario.custompromos.features.selectors.SelectorUtils;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.utils.Functional;
import com.google.gson.internal.Primitives;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotatedStateResolver extends FeatureStateResolver {

    private static final String TAG = "AnnotatedStateResolver";

    private Logger mLogger;
    /**
     * The caller's map doubles as the parser cache; getParserFor writes new parsers into it, so
     * parsers accumulate across every feature resolved with that map.
     */
    private Map<Class, Parser> mParsers;

    public AnnotatedStateResolver(Map<Class, Parser> parsers, Logger logger) {
        mParsers = parsers;
        mLogger = logger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resolveState(Object feature, UnresolvedFeature state) {
        // Only non-static, non-final, non-transient FeatureField fields declared on the feature's
        // own class are used; inherited fields are not part of getDeclaredFields.
        final List<Field> fields = getModifiedFields(feature);
        final String simpleName = feature.getClass()
                .getSimpleName();
        for (Field field : fields) {
            if (isIndexField(field)) {
                continue;
            }
            final String name = getName(field);
            final Class<?> fieldType = field.getType();
            Parser listParser = null;
            // A List field must declare a concrete type argument such as List<String>, because the
            // element type is taken from the generic signature through the ParameterizedType cast.
            if (fieldType == List.class) {
                final Type type = field.getGenericType();
                Class<?> itemType = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                // A list is read as an array of its item type, so the item's parser is the one used.
                final Parser arrayParser = getParserFor(Array.newInstance(itemType, 0).getClass());
                listParser = (object, key) -> Arrays.asList((Object[]) arrayParser.call(object, key));
            }
            field.setAccessible(true);
            final Functional.Optional<?> result = state.get(
                    name,
                    listParser != null ? listParser : getParserFor(fieldType),
                    simpleName,
                    mLogger
            );
            try {
                // Any RuntimeException here, whether from result.get() or from field.set, is
                // rethrown unless the field is annotated Optional; in that case the field keeps
                // its prior value and the loop continues.
                field.set(feature, result.get());
            } catch (IllegalAccessException e) {
                //if field is private can't set that field value. need to make it accessible
                e.printStackTrace();
                mLogger.e(
                        TAG,
                        "can't set field : " + field.getName() + " " + e.getMessage()
                );
            } catch (RuntimeException e) {
                if (!isOptional(field)) {
                    throw e;
                }
            }
        }
    }

    /**
     * An Index field is skipped only when its type is numeric. Primitives are wrapped first so the
     * Number check works: int becomes Integer and qualifies, while String, boolean and char pass
     * isPrimitive but are not Numbers, so they are resolved as ordinary fields.
     */
    private static boolean isIndexField(Field field) {
        Class fieldType = field.getType();
        if (!field.isAnnotationPresent(Index.class)) {
            return false;
        } else if (!isPrimitive(fieldType)) {
            return false;
        }
        if (fieldType.isPrimitive()) {
            fieldType = Primitives.wrap(fieldType);
        }
        return Number.class.isAssignableFrom(fieldType);
    }

    private static boolean isOptional(Field field) {
        return field.isAnnotationPresent(Optional.class);
    }

    private static boolean checkFieldAnnotation(Field field) {
        return field.isAnnotationPresent(FeatureField.class);
    }

    /**
     * @return list of fields that have {@link FeatureField} annotation.
     */
    public static List<Field> getModifiedFields(Object feature) {
        List<Field> fields = new ArrayList<>();
        Field[] allFields = feature.getClass()
                .getDeclaredFields();
        for (Field field : allFields) {
            final int modifiers = field.getModifiers();
            final boolean isTransientModifier = Modifier.isTransient(modifiers);
            final boolean isFinalModifier = Modifier.isFinal(modifiers);
            final boolean isStatic = Modifier.isStatic(modifiers);
            final boolean isModifiedField = checkFieldAnnotation(field);
            if (!isTransientModifier && !isFinalModifier && !isStatic && isModifiedField) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * @return only fields that have {@link Index} annotation.
     */
    public static <T> List<Field> getIndexFields(T feature) {
        final List<Field> indexList = new ArrayList<>();
        for (Field field : getModifiedFields(feature)) {
            if (isIndexField(field)) {
                indexList.add(field);
            }
        }
        return indexList;
    }

    /**
     * Lookup-or-create: a class missing from the map gets a parser from createParser, which is
     * stored before returning, so element and member types are cached as they are met.
     */
    private <T> Parser<T> getParserFor(Class<T> kClass) {
        if (!mParsers.containsKey(kClass)) {
            mParsers.put(kClass, this.<T, T, Parser<T>>createParser((kClass)));
        }
        return mParsers.get(kClass);
    }

    @SuppressWarnings("unchecked")
    private <I, T, O extends Parser<I>> O createParser(final Class<I> kClass) {
        if (kClass.isArray()) {
            return (O) generateArrayParser((Class) kClass);
        } else if (isPrimitive(kClass)) {
            return (O) ParserUtils.primitiveParser(kClass);
        } else if (kClass.isEnum()) {
            return (O) generateEnumParser((Class<Enum>) kClass);
        } else {
            return (O) generateCustomParser(kClass);
        }
    }

    /**
     * The JSON value is read as a string and matched through FeatureStateResolver.valueOf, which
     * applies any name policy; a missing key throws JSONException.
     */
    private static Parser<Enum> generateEnumParser(final Class<Enum> kClass) {
        return new Parser<Enum>() {
            @Override
            public final Enum call(JSONObject object, String key) throws JSONException {
                String itemName = object.getString(key);
                return valueOf(kClass, itemName);
            }
        };
    }

    private <T> Parser<T[]> generateArrayParser(Class<T[]> kClass) {
        final Class<?> itemClass = kClass.getComponentType();
        // The element strategy depends on the item type; for other classes, a parser already in
        // the map for the item class must be a CustomParser, or the cast throws.
        final Parser listParser = isPrimitive(itemClass) ?
                ParserUtils.customArrayParser(SelectorUtils.primitiveSelector(itemClass)) :
                itemClass.isEnum() ?
                        ParserUtils.enumArrayParser(itemClass) :
                        ParserUtils.customArrayParser(SelectorUtils.customSelectorFor((CustomParser) getParserFor(itemClass)));
        return new Parser<T[]>() {
            @Override
            public T[] call(JSONObject object, String fieldName) throws JSONException {
                List result = (List) listParser.call(object, fieldName);
                // The parsed list is copied into an array of the exact element type, so three
                // Strings yield a String[3] that reflection can assign to the field.
                return (T[]) result.toArray((T[]) Array.newInstance(itemClass, result.size()));
            }
        };
    }

    private <T> CustomParser<T> generateCustomParser(final Class<T> kClass) {
        // A required field missing from the JSON rethrows JSONException with the class name. An
        // Optional one keeps its constructor default. Instantiation or access failures are logged,
        // and a null or partly filled instance is returned.
        return new CustomParser<T>() {
            @Override
            public T instantiate(JSONObject json) throws JSONException {
                T feature = null;
                try {
                    feature = instantiateWithDefault(kClass);
                    final List<Field> fields = getModifiedFields(feature);
                    for (Field field : fields) {
                        if (isIndexField(field)) {
                            continue;
                        }
                        field.setAccessible(true);
                        final Parser parser = getParserFor(field.getType());
                        try {
                            // Only JSONException is caught here, so other runtime errors from a
                            // member parser propagate even for Optional fields.
                            field.set(feature, parser.call(json, getName(field)));
                        } catch (JSONException e) {
                            if (!isOptional(field)) {
                                throw new JSONException(
                                        "Can't find value in class " + kClass.getSimpleName() + " " +
                                                e.getMessage()
                                );
                            }
                        }
                    }
                } catch (FeatureInstantiationException e) {
                    mLogger.e(TAG, e);
                } catch (IllegalAccessException e) {
                    mLogger.e(TAG, e);
                }

                return feature;
            }
        };
    }

    /**
     * Uses the declared no-argument constructor even when it is private and maps each reflection
     * failure to FeatureInstantiationException; for InvocationTargetException only its message is
     * kept.
     */
    private <T> T instantiateWithDefault(Class<T> kClass) throws FeatureInstantiationException {
        try {
            Constructor<T> ctr = kClass.getDeclaredConstructor();
            ctr.setAccessible(true);
            return ctr.newInstance();
        } catch (NoSuchMethodException e) {
            throw new FeatureInstantiationException("Can't find constructor");
        } catch (IllegalAccessException e) {
            throw new FeatureInstantiationException("Illegal access to constructor");
        } catch (InstantiationException e) {
            throw new FeatureInstantiationException("Can't instantiate feature");
        } catch (InvocationTargetException e) {
            throw new FeatureInstantiationException(e.getMessage());
        }
    }

    /**
     * The FeatureField value is the JSON key; an empty value is rejected with
     * IllegalStateException.
     */
    private static String getName(Field field) {
        for (Annotation annotation : field.getDeclaredAnnotations()) {
            if (FeatureField.class.isAssignableFrom(annotation.getClass())) {
                String annotationName = ((FeatureField) annotation).value();
                if ("".equals(annotationName)) {
                    throw new IllegalStateException("Can't get field name from annotation");
                }
                return annotationName;
            }
        }
        // this cant be because call of this method from check method is guarenteed that field
        // annotated with modified feature annotation
        throw new IllegalArgumentException("parsing field without annotation");
    }
}
