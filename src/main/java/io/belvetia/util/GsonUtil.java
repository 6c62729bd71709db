/*
 * Holds one shared Gson, built on first use, that maps Java field names to lowercase underscored
 * JSON keys, so a field userName becomes user_name. Both converters go through this instance.
 */
package io.belvetia.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonUtil {

    private static Gson gsonInstance;

    public static Gson getConfiguredGsonInstance() {
        if (gsonInstance == null) {
            gsonInstance = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }

        return gsonInstance;
    }

    public static JSONObject toJSONObject(Object object) {
        // Serializes to a string and then parses it into a JSONObject; it yields null when that
        // parse fails.
        return JsonUtil.newJSONObject(getConfiguredGsonInstance().toJson(object));
    }

    /**
     * The caller chooses the return type, and the Type argument must match it.
     */
    public static <T> T fromJSONString(String jsonString, Type type) {
        return getConfiguredGsonInstance().fromJson(jsonString, type);
    }

}
