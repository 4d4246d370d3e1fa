package com.cc.membership.net;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads server answers that name the same field in several ways. Every helper tries the keys in
 * order and takes the first one whose value it can read as the asked type; a key that is absent,
 * JSON null or of another type is skipped. All helpers accept a null object.
 */
public final class ApiJsonCompat {

    private ApiJsonCompat() {
    }

    /**
     * First key holding a string, number or boolean, as text. Numbers keep their integer form:
     * 1700000000 gives "1700000000", not "1.7E9". An empty string is returned as it is.
     */
    public static String firstString(JSONObject object, String... keys) {
        if (object == null || keys == null) return null;
        for (String key : keys) {
            Object value = valueOf(object, key);
            if (value instanceof String) {
                return (String) value;
            }
            if (value instanceof Number) {
                try {
                    return JSONObject.numberToString((Number) value);
                } catch (JSONException ignored) {
                    // NaN or infinite: not text a caller can use.
                }
            } else if (value instanceof Boolean) {
                return value.toString();
            }
        }
        return null;
    }

    public static JSONObject firstObject(JSONObject object, String... keys) {
        if (object == null || keys == null) return null;
        for (String key : keys) {
            Object value = valueOf(object, key);
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
        }
        return null;
    }

    /**
     * A key whose value is not an array, such as {"data":{...}}, is skipped.
     */
    public static JSONArray firstArray(JSONObject object, String... keys) {
        if (object == null || keys == null) return null;
        for (String key : keys) {
            Object value = valueOf(object, key);
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        return null;
    }

    /**
     * First key holding a number or a numeric string ("12", " 7 ", "3.0"); fractions are cut.
     * Text such as "active" is skipped, and def is returned when no key gives a number.
     */
    public static int firstInt(JSONObject object, int def, String... keys) {
        if (object == null || keys == null) return def;
        for (String key : keys) {
            Object value = valueOf(object, key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.matches("^[-+]?\\d+$")) {
                    try {
                        return Integer.parseInt(text);
                    } catch (NumberFormatException ignored) {
                        // Too long for an int.
                    }
                } else if (text.matches("^[-+]?\\d+\\.\\d+$")) {
                    return (int) Double.parseDouble(text);
                }
            }
        }
        return def;
    }

    /**
     * First key holding a boolean, a number (non-zero is true) or one of the texts
     * true/false, 1/0, yes/no, y/n (any case). Other values are skipped; def when none is found.
     */
    public static boolean getBoolean(JSONObject object, boolean def, String... keys) {
        if (object == null || keys == null) return def;
        for (String key : keys) {
            Object value = valueOf(object, key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0d;
            }
            if (value instanceof String) {
                String text = ((String) value).trim().toLowerCase(Locale.US);
                if ("true".equals(text) || "1".equals(text) || "yes".equals(text) || "y".equals(text)) {
                    return true;
                }
                if ("false".equals(text) || "0".equals(text) || "no".equals(text) || "n".equals(text)) {
                    return false;
                }
            }
        }
        return def;
    }

    /**
     * A body with code (or status) 403 is a refusal, whatever else it says. Otherwise an explicit
     * success flag decides, then a numeric code (0 or 200 is success). A body with neither is
     * data without an envelope and counts as success. Null is no success.
     */
    public static boolean isSuccessResponse(JSONObject response) {
        if (response == null) return false;
        if (firstInt(response, 0, "code", "status") == 403) return false;
        if (has(response, "success")) {
            return getBoolean(response, false, "success");
        }
        if (has(response, "code")) {
            int code = firstInt(response, Integer.MIN_VALUE, "code");
            return code == 0 || code == 200;
        }
        return true;
    }

    /**
     * The first non-empty message, msg or error text, else fallback.
     */
    public static String responseMessage(JSONObject response, String fallback) {
        if (response == null) return fallback;
        for (String key : new String[]{"message", "msg", "error"}) {
            String message = firstString(response, key);
            if (message != null && message.trim().length() > 0) {
                return message;
            }
        }
        return fallback;
    }

    private static boolean has(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }

    private static Object valueOf(JSONObject object, String key) {
        if (TextUtils.isEmpty(key) || !has(object, key)) return null;
        return object.opt(key);
    }
}
