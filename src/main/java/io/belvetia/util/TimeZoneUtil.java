/*
 * Loads the timezone list stored as a JSON asset and formats offsets in seconds as whole-hour GMT
 * labels.
 */
package io.belvetia.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.belvetia.App;
import io.belvetia.models.Timezone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TimeZoneUtil {

    /**
     * Joins the asset's lines without their breaks and parses the result as a JSON array. An empty
     * file gives an empty list, and a read failure propagates as IOException.
     */
    public static ArrayList<Timezone> getTimezones() throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream is = App.getContext().getAssets().open("timezones.json");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();

        if(builder.length() > 0) {
            Type listType = new TypeToken<ArrayList<Timezone>>() {
            }.getType();
            return new Gson().fromJson(builder.toString(), listType);
        }
        else {
            return new ArrayList<>();
        }
    }

    public static String getOffset(int offset) {
        // Integer division truncates toward zero and drops minutes: 19800 gives GMT+5, -12600
        // gives GMT-3, 0 gives GMT+0.
        int hours = offset / 3600;
        return "GMT" + ((hours >= 0) ? "+" : "") + hours;
    }
}
