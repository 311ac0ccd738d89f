/*
 * Tests whether a value is null or has no content, checking the CharSequence, Collection, Map and
 * array types in turn.
 */
package com.prisario.ffmpegtrimlib.util;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /**
     * True for null, an empty CharSequence, collection, map or array.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Reflection covers primitive arrays too, so int[0] counts as empty. Any other type, such
        // as an Integer 0, gives false.
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }
}
