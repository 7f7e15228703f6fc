/*
 * Static helpers for reporting code. Maps become JSON through fromMap and toJsonValue, which call
 * each other to descend through nested maps and collections. mapToBundle makes a flat copy into a
 * Bundle, and isMainThread compares loopers.
 */
package com.zaldetec.juggle.common.utils;

import android.os.Bundle;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Thread check and Map conversions for the reporting code.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, which compares unequal, so such threads
        // report false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A JSONObject of the map, nested maps and collections converted too; empty for null, never
     * null.
     */
    public static JSONObject fromMap(Map map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            try {
                // Keys become text through String.valueOf, so a null key becomes "null" and keys 1
                // and "1" collide, with the later entry winning. A put that throws, such as for a
                // NaN double, drops just that entry.
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            return fromMap((Map) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Null becomes JSONObject.NULL so the key stays present; other values, arrays included,
        // pass through unconverted.
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * A Bundle of the map, each value put by its type (String, Integer, Long, Double, Float,
     * Boolean), anything else as its text. Null for null.
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Each value matches at most one branch; Short, Byte, Character, lists and nested maps
            // fall to the toString branch, and null values are skipped, so their keys are absent.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
