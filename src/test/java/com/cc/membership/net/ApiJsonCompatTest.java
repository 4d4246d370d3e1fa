/*
 * Pins how ApiJsonCompat reads JSON answers. firstString, firstObject and firstArray try their
 * keys in order and return the first value of the wanted type. firstInt and getBoolean also parse
 * text, while isSuccessResponse and responseMessage read the response envelope. A null object
 * gives null, false or the supplied fallback.
 */
package com.cc.membership.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fallbacks the repositories read their server's answers with. */
@RunWith(RobolectricTestRunner.class)
public class ApiJsonCompatTest {

    @Test
    public void lookupsTakeTheFirstKeyOfTheirTypeAndAcceptNull() throws Exception {
        JSONObject json = new JSONObject("{\"user\":null,\"token\":\"abc\",\"auth\":{\"a\":1},"
                + "\"data\":{\"items\":[]},\"list\":[1],\"expires\":1700000000000,\"price\":19.9,"
                + "\"empty\":\"\"}");
        // Keys are tried in order: missing, JSON null and an object are skipped, so token's abc is
        // returned.
        assertEquals("abc", ApiJsonCompat.firstString(json, "missing", "user", "auth", "token"));
        // Numbers count as strings and come back as their text.
        assertEquals("1700000000000", ApiJsonCompat.firstString(json, "expires"));
        assertEquals("19.9", ApiJsonCompat.firstString(json, "price"));
        // An empty string is still a string, so it is returned and the next key is not tried.
        assertEquals("", ApiJsonCompat.firstString(json, "empty", "token"));
        // Neither null nor an object is a string, so the result is null.
        assertNull(ApiJsonCompat.firstString(json, "user", "auth"));
        // firstObject skips null and the string token and returns the auth object.
        assertEquals(1, ApiJsonCompat.firstObject(json, "user", "token", "auth").getInt("a"));
        // data holds an object, not an array, so list's one-element array is returned.
        assertEquals(1, ApiJsonCompat.firstArray(json, "data", "list").length());
        assertNull(ApiJsonCompat.firstArray(json, "data", "auth"));
        assertNull(ApiJsonCompat.firstString(null, "token"));
        assertNull(ApiJsonCompat.firstObject(null, "auth"));
        assertNull(ApiJsonCompat.firstArray(null, "list"));
    }

    @Test
    public void numbersAndFlagsAreReadFromTextToo() throws Exception {
        JSONObject json = new JSONObject("{\"status\":\"active\",\"code\":\" 403 \",\"sort\":\"2.0\","
                + "\"days\":30,\"paid\":\"1\",\"enabled\":\"false\",\"flag\":\"maybe\",\"on\":0}");
        // Text is trimmed before parsing: " 403 " gives 403.
        assertEquals(403, ApiJsonCompat.firstInt(json, 0, "code"));
        // status holds non-numeric text and is skipped, so days gives 30.
        assertEquals(30, ApiJsonCompat.firstInt(json, 0, "status", "days"));
        // The text "2.0" gives 2.
        assertEquals(2, ApiJsonCompat.firstInt(json, 0, "sort"));
        // Unparseable text with no further key gives the supplied default.
        assertEquals(Integer.MIN_VALUE, ApiJsonCompat.firstInt(json, Integer.MIN_VALUE, "status"));
        assertEquals(7, ApiJsonCompat.firstInt(null, 7, "days"));
        // The text "1" reads as true and "false" reads as false.
        assertTrue(ApiJsonCompat.getBoolean(json, false, "paid"));
        assertFalse(ApiJsonCompat.getBoolean(json, true, "enabled"));
        // "maybe" is not a flag, so the next key's 0 decides and the result is false.
        assertFalse(ApiJsonCompat.getBoolean(json, true, "flag", "on"));
        // When no key yields a flag, the default true is returned.
        assertTrue(ApiJsonCompat.getBoolean(json, true, "flag", "missing"));
        assertFalse(ApiJsonCompat.getBoolean(null, false, "paid"));
    }

    @Test
    public void successAndMessageFollowTheEnvelope() throws Exception {
        // Code 0 or 200, as a number or as text, counts as success; a body with no code, is_active
        // true and status active also counts.
        assertTrue(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"code\":0,\"success\":true,\"data\":{}}")));
        assertTrue(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"code\":\"200\"}")));
        assertTrue(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"is_active\":true,\"status\":\"active\"}")));
        assertFalse(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"success\":false,\"code\":0}")));
        // A failing code or success:false outweighs the other field.
        assertFalse(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"code\":403,\"success\":true}")));
        assertFalse(ApiJsonCompat.isSuccessResponse(new JSONObject("{\"code\":500}")));
        assertFalse(ApiJsonCompat.isSuccessResponse(null));

        // A blank message is skipped, and msg is tried before error.
        assertEquals("bad", ApiJsonCompat.responseMessage(new JSONObject("{\"message\":\" \",\"msg\":\"bad\",\"error\":\"x\"}"), "fb"));
        assertEquals("x", ApiJsonCompat.responseMessage(new JSONObject("{\"error\":\"x\"}"), "fb"));
        // With no message field, the fallback is returned; the same happens for a null body.
        assertEquals("fb", ApiJsonCompat.responseMessage(new JSONObject("{\"code\":1}"), "fb"));
        assertEquals("fb", ApiJsonCompat.responseMessage(null, "fb"));
    }
}
