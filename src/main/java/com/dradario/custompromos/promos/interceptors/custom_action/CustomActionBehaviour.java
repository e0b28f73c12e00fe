/*
 * Deprecated plug-in that shows a custom action for a config and reports completion through a
 * boolean callback.
 */
package com.dradario.custompromos.promos.interceptors.custom_action;

import com.dradario.custompromos.promos.config.CustomActionConfig;

import io.reactivex.functions.Consumer;

@Deprecated
public abstract class CustomActionBehaviour {

    public boolean validateAction(String actionName) {
        // Case-insensitive substring match, so "Open_Store_v2" matches a behaviour named "store".
        return actionName.toLowerCase().contains(getActionName().toLowerCase());
    }

    public abstract String getActionName();

    public abstract boolean showPromo(CustomActionConfig config, Consumer<Boolean> onFinish);
}
