/*
 * Contract for types that can render themselves as JSON text.
 */
package com.calneno.cc.xapkb;

public interface Jsonable {
    String toJson();
}
