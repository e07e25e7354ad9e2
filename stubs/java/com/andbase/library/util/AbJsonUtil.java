// Stand-in for AndBase's AbJsonUtil (Gson, field-based), written from the app's callers.
package com.andbase.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JSON to beans with Gson: JSON keys are the Java field names (superclass fields included),
 * unknown keys are ignored. java.util.Date accepts epoch millis, "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd".
 */
public class AbJsonUtil {

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) {
                    String text = json.getAsString();
                    if (text.matches("-?\\d+")) {
                        return new Date(Long.parseLong(text));
                    }
                    for (String format : DATE_FORMATS) {
                        try {
                            return new SimpleDateFormat(format, Locale.US).parse(text);
                        } catch (ParseException ignored) {
                            // try the next format
                        }
                    }
                    throw new JsonParseException("Unparseable date: " + text);
                }
            })
            .create();

    /** The bean read from json, or null when json is empty or does not fit clazz. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
