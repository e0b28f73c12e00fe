/*
 * Promo config that adds an optional action name, read once at construction; if "action" is
 * missing, the name is null. It also makes getOriginalObject public.
 */
package com.dradario.custompromos.promos.config;

import org.json.JSONObject;

public class CustomActionConfig extends BasePromoConfig {
    private static final String ACTION_KEY = "action";
    private String mAction;

    public CustomActionConfig(JSONObject jsonObject) {
        super(jsonObject);
        mAction = getStringWithDefault(jsonObject, ACTION_KEY, null);
    }

    public String getActionName() {
        return mAction;
    }

    @Override
    public JSONObject getOriginalObject() {
        return super.getOriginalObject();
    }
}
