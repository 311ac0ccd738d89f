/*
 * Null-tolerant equality: the same reference or two nulls count as equal; otherwise o1.equals
 * decides.
 */
package util;

public class ObjectUtils {
    public static boolean equalsSafe(Object o1, Object o2){
        return o1==o2 || o1!=null && o1.equals(o2);
    }
}
