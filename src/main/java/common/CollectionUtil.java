/*
 * Null-safe size: a null collection counts as zero elements.
 */
package common;

import java.util.Collection;

public class CollectionUtil {

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
