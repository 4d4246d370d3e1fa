/*
 * Thin wrapper around Gson for converting objects to JSON text and back. Every read method creates
 * a new Gson and returns null on any parse error instead of throwing.
 */
package com.calneno.cc.xapkb;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    public static Gson newGson() {
        return new Gson();
    }

    public static <T> T objectFromJson(Reader reader, Class<T> type) {
        try {
            // Any exception, such as malformed JSON or a type mismatch, is swallowed. Callers
            // therefore cannot tell bad input apart from JSON that decodes to null.
            return newGson().fromJson(reader, type);
        } catch (Exception ignore) {
            // 解析失败返回 null
        }
        return null;
    }

    public static <T> T objectFromJson(Reader reader, Type type) {
        try {
            return newGson().fromJson(reader, type);
        } catch (Exception ignore) {
            // 解析失败返回 null
        }
        return null;
    }

    public static <T> T objectFromJson(String json, Class<T> type) {
        try {
            return newGson().fromJson(json, type);
        } catch (Exception ignore) {
            // 解析失败返回 null
        }
        return null;
    }

    public static <T> T objectFromJson(String json, Type type) {
        try {
            return newGson().fromJson(json, type);
        } catch (Exception ignore) {
            // 解析失败返回 null
        }
        return null;
    }

    public static String objectToJson(Object object) {
        return newGson().toJson(object);
    }

    public static List<String> stringListFromJson(String json) {
        // An anonymous TypeToken subclass is needed to keep the generic element type, which a
        // plain List.class would lose. Invalid input yields null, not an empty list.
        return objectFromJson(json, new TypeToken<List<String>>(){}.getType());
    }
}
