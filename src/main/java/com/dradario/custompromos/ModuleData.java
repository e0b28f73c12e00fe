package com.dradario.custompromos;

import org.json.JSONObject;

/**
 * Representation of the data that is used by the Module
 */
public class ModuleData<D> {

    public final D payload;

    public final ConfigResponse response;
    /**
     *  Error
     */
    private Throwable exception;

    /**
     * hasError() checks only the exception field, so data built here counts as error-free even if
     * the response carries an error.
     */
    public ModuleData(D payload, ConfigResponse response) {
        this.payload = payload;
        this.response = response;
    }
    /**
     * Getting response from it's object
     */
    public ConfigResponse getResponse() {
        return response;
    }
    /**
     * Getting JSON
     */
    public JSONObject getJSON()
    {
        return response.getJSON();
    }

    /**
     * Error-only data: payload and response are null, so getJSON() cannot be used on it.
     */
    public ModuleData(Throwable ex) {
        payload = null;
        response = null;
        this.exception = ex;
    }

    /**
     * Getting the Error
     */
    public Throwable getError() {
        return exception;
    }

    /**
     * State of checking for Error
     */
    public boolean hasError() {
        return exception != null;
    }
}
