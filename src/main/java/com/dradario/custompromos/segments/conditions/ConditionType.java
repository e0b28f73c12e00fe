/*
 * Maps a condition key and its value text to a condition kind. Value text that parses as a JSON
 * object is COMPOSITE, whatever the key. Otherwise the key is compared, ignoring case, with each
 * kind's JSON name in declaration order; with no match the result is UNKNOWN.
 */
package com.dradario.custompromos.segments.conditions;

import org.json.JSONException;
import org.json.JSONObject;

enum ConditionType {

    PERCENT_FROM("percent_from"),
    PERCENT_TO("percent_to"),
    PERCENT("percent"),
    LANGUAGE("lang"),
    REGION("region"),
    PLATFORM("platform"),
    NEW_USER_IN_VERSION("new_user_in_version"),
    VERSION_EQUALS("version_equal"),
    VERSION_GREATER_OR_EQUALS("version_greater_or_equal"),
    VERSION_LESS_OR_EQUALS("version_less_or_equal"),
    PURCHASE_ITEMS("purchase_items"),
    PURCHASE_TYPES("purchase_type"),
    GROUP_NAME(ConditionParser.CONDITION_GROUP_JSON_NAME),
    /**
     * These two kinds have no JSON name, and equalsIgnoreCase(null) is false, so a key never
     * selects them.
     */
    COMPOSITE(null),
    UNKNOWN(null);

    private String name;

    ConditionType(String name) {
        this.name = name;
    }

    public static ConditionType getConditionType(String key, String json) {
        try {
            new JSONObject(json);
            return COMPOSITE;
        } catch (JSONException e) {
            for (ConditionType ct : values()) {
                if (key.equalsIgnoreCase(ct.name)) {
                    return ct;
                }
            }
            return UNKNOWN;
        }
    }

}
