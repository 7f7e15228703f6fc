/*
 * Builds a signature over JSON content and can make a key-sorted copy of JSON. buildSignString
 * flattens every entry into key=value text with dotted paths and appends a fixed suffix. sign
 * hashes that text with SHA-1 and passes the bytes to ByteEncoder. sortJson rebuilds objects at
 * every depth with keys in String order. All methods are static and synchronized on the class.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSigner {

    public static synchronized String buildSignString(JSONObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        // Entries are joined with no separator, so {"a":1,"b":{"c":2}} yields "a=1b.c=2" before
        // the suffix; the order comes from the object's key iteration, so key order directly
        // changes the resulting signature.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object entryValue = null;
            try {
                entryValue = jsonObject.get(key);
                stringBuilder.append(flattenEntry(key, entryValue));
            } catch (JSONException e) {
            }
        }
        // signing salt appended after all entries
        stringBuilder.append("SIGN_SALT_PLACEHOLDER");
        return stringBuilder.toString();
    }

    public static synchronized String sign(String signString) {
        return ByteEncoder.encode(Sha1Hasher.sha1(signString));
    }

    private static synchronized String flattenEntry(String key, Object jsonValue) {
        StringBuilder stringBuilder = new StringBuilder();

        // Only non-empty objects and arrays are expanded. Empty ones and scalars fall to the last
        // branch and print through toString, so an empty object contributes "key={}".
        if (jsonValue instanceof JSONObject && ((JSONObject) jsonValue).length() > 0) {
            String jsonKey = key + ".";
            JSONObject jsonObj = (JSONObject) jsonValue;
            Iterator<String> jsonKeys = jsonObj.keys();
            while (jsonKeys.hasNext()) {
                String innerKey = jsonKeys.next();
                Object innerValue = null;
                try {
                    innerValue = jsonObj.get(innerKey);
                    stringBuilder.append(flattenEntry(jsonKey + innerKey, innerValue));
                } catch (JSONException e) {
                }
            }
        } else if (jsonValue instanceof JSONArray && ((JSONArray) jsonValue).length() > 0) {
            JSONArray jsonArr = (JSONArray) jsonValue;
            for (int i = 0; i < jsonArr.length(); i++) {
                // Array elements get their index as a path segment, so {"t":[5,6]} flattens to
                // "t.0=5t.1=6".
                String jsonKey = key + "." + i;
                try {
                    Object entryValue = jsonArr.get(i);
                    stringBuilder.append(flattenEntry(jsonKey, entryValue));
                } catch (JSONException e) {
                }
            }

        } else {
            stringBuilder.append(key).append("=").append(jsonValue);
        }

        return stringBuilder.toString();
    }

    private static synchronized Map<String, Object> toSortedMap(@NonNull JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object entryValue = json.get(key);
                entryValue = normalizeValue(entryValue);
                map.put(key, entryValue);
            } catch (JSONException e) {
                // A read failure is not skipped here, unlike in the signing path, but rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
        // The result is an unordered HashMap; the ordering is applied later in sortJson.
        return map;
    }

    private static synchronized Object normalizeValue(Object value) {
        if (value instanceof JSONObject) {
            value = JsonSigner.sortJson((JSONObject) value);
        } else if (value instanceof JSONArray) {
            try {
                JSONArray normalizedArray = new JSONArray();
                // Elements keep their positions; only objects nested inside them get sorted, at
                // any depth.
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object innerValue = ((JSONArray) value).get(i);
                    normalizedArray.put(normalizeValue(innerValue));
                }
                // The array is replaced only after every element has been copied, so a
                // JSONException returns the original array unchanged.
                value = normalizedArray;
            } catch (JSONException e) {
                new StringBuilder().append("exception = ").append(e.getMessage());
            }
        }
        return value;
    }

    public static synchronized JSONObject sortJson(JSONObject product) {
        // Null and empty input both yield a new empty object, never the argument itself.
        if (product == null || product.length() == 0) {
            return new JSONObject();
        }
        Map<String, Object> sortedMap = toSortedMap(product);
        Map<String, Object> treeMap = new TreeMap<String, Object>(sortedMap);
        return new JSONObject(treeMap);
    }
}
