/*
 * Wraps org.json lookups and parsing so that a JSONException is logged through ExceptionLogger and
 * null is returned instead. Callers must therefore check for null. toMap builds on get to flatten
 * an object into strings.
 */
package io.belvetia.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Each value is turned into text with toString, so {"a":1,"b":{"c":true}} gives a → "1" and b
     * → "{"c":true}". A JSON null becomes "null".
     */
    public static HashMap<String, String> toMap(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysIterator = jsonObject.keys();
        while(keysIterator.hasNext()) {
            String key = keysIterator.next();
            // Keys come from the object itself, so get finds each one and never returns null here.
            map.put(key, get(jsonObject, key).toString());
        }
        return map;
    }

    /**
     * Returns null both when the key is missing and when its value is not an array.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray returnArray = null;
        try {
            returnArray = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        return returnArray;
    }

    public static JSONObject newJSONObject(String string) {
        JSONObject returnObject = null;
        try {
            returnObject = new JSONObject(string);
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        return returnObject;
    }

    public static Object get(JSONObject jsonObject, String key) {
        Object returnObject = null;
        try {
            returnObject = jsonObject.get(key);
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        return returnObject;
    }
}
