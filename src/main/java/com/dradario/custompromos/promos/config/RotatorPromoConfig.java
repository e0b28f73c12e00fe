/*
 * Promo config that rotates among variants of its values: an array-valued key is indexed by the
 * current rotator index. updateIndex asks the RotatorMode for the next index, passing the previous
 * index, the stored counter value and the variant count, then writes the result to both the
 * counter and mRotatorIndex. getString picks the indexed element, falling back to element 0 when
 * the index runs past the end of the array. Analytics names get a 1-based variant suffix when
 * rotatorCount is above 1, and the index is 0 until updateIndex first runs.
 */
package com.dradario.custompromos.promos.config;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.PromoConstants.RotatorMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RotatorPromoConfig extends BasePromoConfig {

    private static final String ROTATOR_COUNT_KEY = "rotatorCount";
    private static final int DEFAULT_ROTATOR_COUNT = 1;
    private static final String ROTATOR_MODE_KEY = "rotatorMode";
    private int mRotatorCount;
    /**
     * 0 until updateIndex runs; the value INVALID_ROTATOR_INDEX (-1) makes the string lookups here
     * and in subclasses return null.
     */
    private int mRotatorIndex;
    private RotatorMode mMode;
    private Counter mIndexCounter;

    protected static final int INVALID_ROTATOR_INDEX = -1;

    public RotatorPromoConfig(JSONObject original,
                              CounterFactory counterFactory) {
        super(original);
        mRotatorCount = getIntegerWithDefault(original, ROTATOR_COUNT_KEY, DEFAULT_ROTATOR_COUNT);
        // The overridden getString already applies here with index 0, so an array-valued
        // "rotatorMode" resolves to its first element; a missing value passes "Random".
        mMode = RotatorMode.fromString(getStringWithDefault(original, ROTATOR_MODE_KEY, "Random"));

        // The counter is fetched by promo name, so configs that share a promoName share one stored
        // index.
        mIndexCounter = counterFactory.getIndexCounter(getPromoName());
    }

    public int getRotatorIndex() {
        return mRotatorIndex;
    }

    public int getRotatorCount() {
        return mRotatorCount;
    }

    public RotatorMode getRotatorMode() {
        return mMode;
    }

    /**
     * For example, with length 3, index 5 gives 0 and index 2 gives 2; a negative index is
     * returned unchanged.
     */
    protected static int getIndexInArray(JSONArray jsonArray, int index) {
        if (jsonArray == null || jsonArray.length() == 0) {
            throw new IllegalArgumentException("list can't be empty");
        }
        if (index >= jsonArray.length()) {
            return 0;
        } else {
            return index;
        }
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        return new HashMap<String, String>() {
            {
                // With rotatorCount 3 and index 1 the name becomes "promoName_2"; with a count of
                // 1 no suffix is added.
                String paramsPostfix = mRotatorCount > 1 ? "_" + String.valueOf(getRotatorIndex() + 1) : "";
                put("promoName", getPromoName() + paramsPostfix);
            }
        };
    }

    protected int calculateIndex(int previousIndex) {
        int calculatedIndex = getRotatorMode().
                next(previousIndex, mIndexCounter.get(), getRotatorCount());
        // The stored value becomes the counter input for the next calculation.
        mIndexCounter.set(calculatedIndex);
        return calculatedIndex;
    }

    public void updateIndex(int previousIndex) {
        mRotatorIndex = calculateIndex(previousIndex);
    }

    @Override
    public String getString(JSONObject object, String key) {
        try {
            // Checked first, so even plain non-array values read as null while the index is
            // invalid.
            if (getRotatorIndex() == INVALID_ROTATOR_INDEX) {
                return null;
            }
            JSONArray jsonArray = object.optJSONArray(key);
            if (jsonArray != null) {
                int index = getIndexInArray(jsonArray, getRotatorIndex());
                JSONObject jsonObject = jsonArray.optJSONObject(index);
                if (jsonObject != null) {
                    return getLocalizedString(jsonObject);
                } else {
                    // An element that is not an object is read as a plain string at the same
                    // index.
                    return jsonArray.getString(index);
                }
            } else {
                // Non-array values fall through to the base lookup, including locale objects.
                return super.getString(object, key);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
