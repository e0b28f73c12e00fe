/*
 * Turns the segments JSON into the list of segment names whose conditions hold for this user. Each
 * top-level entry is a JSON object, so it is classified as a composite. Its inner keys are
 * classified by ConditionType and built into Condition objects, which read current values from
 * SegmentDependencies or ConfigurationProvider and are combined with AND. A group_name recorded
 * per segment selects the user number that percent checks use.
 */
package com.dradario.custompromos.segments.conditions;

import android.text.TextUtils;

import com.dradario.custompromos.compat.modules.Condition;
import com.dradario.custompromos.configure.ConfigurationProvider;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.segments.SegmentDependencies;
import com.dradario.custompromos.segments.conditions.version.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionParser {

    public static final String CONDITION_GROUP_JSON_NAME = "group_name";
    private final static String TAG = "CONDITION";
    /**
     * Maps a segment name to its group_name. It is filled before the segment is parsed, so percent
     * checks inside the segment, nested ones included, can find the group.
     */
    private final Map<String, String> conditionNameToConditionGroup = new HashMap<>();
    private SegmentDependencies mDependencies;
    private ConfigurationProvider mConfiguration;
    private Logger mLogger;

    public ConditionParser(ConfigurationProvider configurationProvider, SegmentDependencies dependencies) {
        mDependencies = dependencies;
        mConfiguration = configurationProvider;
        mLogger = mDependencies.getUpper().getLogger();
    }

    /**
     * Each key is a segment name. Example: {"s1":{"group_name":"g","percent_to":"50"}} records
     * s1→g, builds a composite of GroupNameCondition and PercentToCondition, and adds "s1" only if
     * the user number for g is at most 50.
     */
    public List<String> getCorrectConditionsFromJson(JSONObject obj, String userRegion) throws JSONException {
        Iterator<String> keys = obj.keys();
        List<String> resultList = new ArrayList<>();

        while (keys.hasNext()) {
            String conditionName = keys.next();
            // Throws JSONException when a segment value is not an object, which aborts the whole
            // parse rather than skipping that segment.
            JSONObject condition = obj.getJSONObject(conditionName);
            String groupName = condition.optString(CONDITION_GROUP_JSON_NAME);
            // An empty or absent group_name leaves no entry, so obtainUserNumber then passes null
            // to getUserNumber.
            if (!TextUtils.isEmpty(groupName)) conditionNameToConditionGroup.put(conditionName, groupName);
            Condition conditionObject = parseConditionFromJson(conditionName, condition.toString(), userRegion, conditionName);
            boolean currentResult = conditionObject.check();
            if (currentResult) {
                resultList.add(conditionName);
            }
            mLogger.d(TAG, "RESULT: " + currentResult);
        }

        return resultList;
    }

    /**
     * mainKey selects the condition kind and text is the raw value. conditionName is always the
     * top-level segment name, passed down unchanged so that percent checks find that segment's
     * group.
     */
    private Condition parseConditionFromJson(String mainKey, String text, String userRegion, String conditionName) {
        ConditionType conditionType = ConditionType.getConditionType(mainKey, text);
        try {

            int userNumber;

            switch (conditionType) {

                case PERCENT_FROM:
                    userNumber = obtainUserNumber(conditionName);
                    logCondition(conditionType, String.valueOf(userNumber), text);
                    // Integer.valueOf needs plain integer text: "30" works, while "30.5" throws
                    // NumberFormatException and falls through to the catch below.
                    return new PercentFromCondition(userNumber, Integer.valueOf(text));

                case PERCENT_TO:
                // PERCENT is treated exactly like PERCENT_TO, as an inclusive upper bound.
                case PERCENT:
                    userNumber = obtainUserNumber(conditionName);
                    logCondition(conditionType, String.valueOf(userNumber), text);
                    return new PercentToCondition(userNumber, Integer.valueOf(text));
                case LANGUAGE:
                    logCondition(conditionType, mDependencies.getLanguage(), Arrays.toString(getListOfStringsFromJson(text).toArray()));
                    // A plain string value becomes a one-element list, and an array value gives
                    // one entry per element.
                    return new LanguageCondition(mDependencies.getLanguage(), getListOfStringsFromJson(text));
                case REGION:
                    logCondition(conditionType, userRegion, Arrays.toString(getListOfStringsFromJson(text).toArray()));
                    return new RegionCondition(userRegion, getListOfStringsFromJson(text));
                case PLATFORM:
                    logCondition(conditionType, mDependencies.getPlatform().name(), text);
                    return new PlatformCondition(mDependencies.getPlatform().name(), text);
                case NEW_USER_IN_VERSION:
                    logCondition(conditionType, Arrays.toString(mDependencies.getLaunchedVersions().toArray()), text);
                    return new NewUserInVersionCondition(mDependencies.getLaunchedVersions(), new Version(text));
                case VERSION_EQUALS:
                    logCondition(conditionType, mDependencies.getVersion().toString(), text);
                    return new VersionEqualCondition(mDependencies.getVersion(), new Version(text));
                case VERSION_GREATER_OR_EQUALS:
                    logCondition(conditionType, mDependencies.getVersion().toString(), text);
                    return new VersionGreaterOrEqualCondition(mDependencies.getVersion(), new Version(text));
                case VERSION_LESS_OR_EQUALS:
                    logCondition(conditionType, mDependencies.getVersion().toString(), text);
                    return new VersionLessOrEqualCondition(mDependencies.getVersion(), new Version(text));
                case PURCHASE_ITEMS:
                    // blockingFirst holds the parsing thread until the observable emits its first
                    // value.
                    Set<String> purchasedItems = (Set) mConfiguration.getPurchasedItemsObs().blockingFirst();
                    logCondition(conditionType, purchasedItems.toString(), text);
                    return new PurchasedItemsCondition(purchasedItems, getListOfStringsFromJson(text));
                case PURCHASE_TYPES:
                    Set<String> purchasedTypes = (Set) mConfiguration.getPurchasedTypesObs().blockingFirst();
                    logCondition(conditionType, purchasedTypes.toString(), text);
                    return new PurchasedTypesCondition(purchasedTypes, getListOfStringsFromJson(text));
                case COMPOSITE:
                    JSONObject obj = new JSONObject(text);
                    List<Condition> conditions = parseInnerConditions(obj, conditionName, userRegion);
                    // mainKey names the composite, while conditionName still flows into the inner
                    // conditions for the group lookup.
                    return new CompositeCondition(mainKey, conditions);
                case GROUP_NAME:
                    logGroupNameCondition();
                    // group_name is only data for the map above; its condition always passes, so
                    // it never changes the AND result.
                    return new GroupNameCondition();
                case UNKNOWN:
                default:
                    logUnknownCondition();
                    return new UnknownCondition();
            }
        } catch (JSONException | NumberFormatException e) {
            // A value of the wrong JSON shape, or a percent that is not a whole number, yields a
            // condition that always fails, so the segment it belongs to is not matched.
            logUnknownCondition();
            return new UnknownCondition();
        }
    }

    private int obtainUserNumber(String conditionName) {
        return mDependencies.getUserNumber(conditionNameToConditionGroup.get(conditionName));
    }

    /**
     * An array value is passed on as its array text. Any other value is read with optString as
     * plain text, so the number 50 arrives as "50", and a nested object arrives as JSON text that
     * is then parsed as a nested composite.
     */
    private List<Condition> parseInnerConditions(JSONObject object, String mainKey, String userRegion) {
        logComposeConditionSteps(mainKey, true);
        List<Condition> conditions = new ArrayList<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Condition condition = parseConditionFromJson(key, object.getJSONArray(key).toString(), userRegion, mainKey);
                conditions.add(condition);
            } catch (JSONException e) {
                conditions.add(parseConditionFromJson(key, object.optString(key), userRegion, mainKey));
            }
        }
        logComposeConditionSteps(mainKey, false);
        return conditions;
    }

    /**
     * Falls back to the whole text as one entry when it isn't a JSON array: "en" gives [en], and
     * ["en","de"] gives [en, de].
     */
    private List<String> getListOfStringsFromJson(String text) {
        List<String> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
            result.add(text);
        }
        return result;
    }

    private void logCondition(ConditionType condition, String currentValue, String expected) {
        mLogger.d(TAG, ": " + condition.name() + "\ncurrentValue -> " + currentValue + "\nexpected -> " + expected);
    }

    private void logUnknownCondition() {
        mLogger.d(TAG, " UNKNOWN");
    }

    private void logGroupNameCondition() {
        mLogger.d(TAG, CONDITION_GROUP_JSON_NAME);
    }

    private void logComposeConditionSteps(String mainKey, boolean start) {
        String logMessage = " " + ConditionType.COMPOSITE.name() + " with name : " + mainKey +
                " " + (start ? " START" : " END");
        mLogger.d(TAG, logMessage);
    }
}
