/*
 * Fluent wrapper around one org.json JSONObject: each put writes a key, discards any JSONException
 * and returns the same builder for chaining. build and getJson both return the wrapped object
 * itself, so later puts still change what was returned.
 */
package com.zaldetec.juggle.common.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {

    private final JSONObject json;

    public JsonBuilder() {
        this(null);
    }

    /**
     * Stores the given object by reference, not as a copy, so puts are visible to anyone else
     * holding it; null starts a fresh empty object.
     */
    public JsonBuilder(JSONObject json) {
        if (json == null) {
            this.json = new JSONObject();
        } else {
            this.json = json;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject build() {
        return json;
    }


    /**
     * JSONObject rejects NaN and infinite doubles with a JSONException, so such a value leaves the
     * key unset.
     */
    public JsonBuilder putDouble(String name, double value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    public JsonBuilder putInt(String name, int value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    public JsonBuilder putLong(String name, long value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    /**
     * A null value removes any existing mapping for the name, as Android's JSONObject.put does.
     */
    public JsonBuilder putObject(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    public JsonBuilder putString(String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    public JsonBuilder putBoolean(String name, boolean value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    /**
     * Wraps the varargs array in a JSONArray, so putIntArray("ids", 1, 2) stores "ids":[1,2].
     */
    public JsonBuilder putIntArray(String name, int... arrays) {
        try {
            JSONArray array = new JSONArray(arrays);
            json.put(name, array);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    public JsonBuilder putStringArray(String name, String... arrays) {
        try {
            JSONArray array = new JSONArray(arrays);
            json.put(name, array);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return this;
    }

    /**
     * A one-element array, the form user_uniqAppend takes.
     */
    public JsonBuilder appendString(String name, String value) {
        // For example, appendString("tags", "a") stores "tags":["a"], replacing any earlier value
        // for that key rather than adding to it.
        return putStringArray(name, value);
    }

    public JsonBuilder appendInt(String name, int value) {
        return putIntArray(name, value);
    }

    /**
     * Writes nothing when condition is false, leaving any existing value for the name in place.
     */
    public JsonBuilder putIntIf(boolean condition, String name, int value) {
        if (condition) {
            return putInt(name, value);
        }
        return this;
    }

    public JsonBuilder putStringIf(boolean condition, String name, String value) {
        if (condition) {
            return putString(name, value);
        }
        return this;
    }

}
