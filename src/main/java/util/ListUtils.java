/*
 * Null-tolerant helpers for collections: size and bounds checks, copies, sorting, and removing or
 * finding items by a test. Tests come as Filter, its sub-interfaces ItemFilter and Matcher, or as
 * Predicate. Removal walks an Iterator and calls its remove, so the collection passed in must
 * support that.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe list helpers.
 */
public final class ListUtils {

    /** Selects items; the callers name it Filter or ItemFilter. */
    public interface Filter<T> {
        boolean accept(T t);
    }

    public interface ItemFilter<T> extends Filter<T> {
    }

    /**
     * accept forwards to matches, so a Matcher can be passed wherever a Filter is taken.
     */
    public interface Matcher<T> extends Filter<T> {
        boolean matches(T t);

        @Override
        default boolean accept(T t) {
            return matches(t);
        }
    }

    /** Implementations override either matches or test. */
    public interface Predicate<T> {
        /**
         * Each default calls the other, so an implementation must override at least one of them.
         * With no abstract method, Predicate cannot be the target of a lambda.
         */
        default boolean matches(T t) {
            return test(t);
        }

        default boolean test(T t) {
            return matches(t);
        }
    }

    private ListUtils() {
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int getSize(Collection<?> c) {
        return size(c);
    }

    public static int count(Collection<?> c) {
        return size(c);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        // A null list counts as out of bounds for every index.
        return list == null || index < 0 || index >= list.size();
    }

    public static boolean isIndexInvalid(List<?> list, int index) {
        return isOutOfBounds(list, index);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copies into an ArrayList, so unlike Arrays.asList the result can grow and shrink.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T> List<T> toSingleList(T item) {
        return listOf(item);
    }

    public static <T> List<T> singletonList(T item) {
        return listOf(item);
    }

    public static <T> List<T> toList(T item) {
        return listOf(item);
    }

    /** Copies src[from..to] (both inclusive) to the end of dest. */
    public static <T> void copyRange(List<T> src, List<T> dest, int from, int to) {
        if (src == null || dest == null) {
            return;
        }
        // Bounds are clamped to src: with size 5, from -2 and to 10 copy indexes 0 to 4; from
        // greater than to copies nothing.
        for (int i = Math.max(0, from); i <= to && i < src.size(); i++) {
            dest.add(src.get(i));
        }
    }

    public static String describe(Collection<?> c) {
        // Example: a list of "a" and "b" gives "2:[a, b]".
        return c == null ? "null" : c.size() + ":" + c;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // Lists of fewer than two items are left as they are.
        if (list != null && list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }

    /** Removes the items the filter accepts; returns how many were removed. */
    public static <T> int removeIf(Collection<T> c, Filter<? super T> filter) {
        int removed = 0;
        if (c == null) {
            return 0;
        }
        // Iterator.remove keeps the walk valid; removing through c itself inside the loop would
        // throw ConcurrentModificationException on the fail-fast JDK collections.
        for (Iterator<T> it = c.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * A lambda argument always resolves to the Filter overload, since Predicate is not a
     * functional interface; this one serves Predicate objects.
     */
    public static <T> int removeIf(Collection<T> c, Predicate<? super T> predicate) {
        int removed = 0;
        if (c == null) {
            return 0;
        }
        for (Iterator<T> it = c.iterator(); it.hasNext(); ) {
            if (predicate.test(it.next())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    public static <K, V> int removeIf(Map<K, V> map, Filter<Map.Entry<K, V>> filter) {
        // Removing through the entry-set iterator removes the mapping from map itself.
        return map == null ? 0 : removeIf(map.entrySet(), filter);
    }

    public static <K, V> int removeMatching(Map<K, V> map, Filter<Map.Entry<K, V>> filter) {
        return removeIf(map, filter);
    }

    /** Removes the items the filter accepts. */
    public static <T> void filterInPlace(List<T> list, Filter<? super T> filter) {
        removeIf(list, filter);
    }

    /** Moves the items the filter accepts from src to dest. */
    public static <T> void filter(List<T> src, List<T> dest, Filter<? super T> filter) {
        if (src == null) {
            return;
        }
        // Accepted items are removed from src and appended to dest in src order; with dest null
        // they are only removed. Example: src [1, 2, 3] with a filter for odd numbers leaves src
        // [2] and adds 1 and 3 to dest.
        for (Iterator<T> it = src.iterator(); it.hasNext(); ) {
            T t = it.next();
            if (filter.accept(t)) {
                it.remove();
                if (dest != null) {
                    dest.add(t);
                }
            }
        }
    }

    public static <T> T find(Collection<T> c, Predicate<? super T> predicate) {
        if (c != null) {
            for (T t : c) {
                // Returns the first match, or null when none matches, which looks the same as a
                // matching null item.
                if (predicate.test(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> T findFirst(Collection<T> c, Filter<? super T> filter) {
        if (c != null) {
            for (T t : c) {
                if (filter.accept(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> int findIndex(List<T> list, Filter<? super T> filter) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (filter.accept(list.get(i))) {
                    return i;
                }
            }
        }
        // -1 when the list is null or no item matches.
        return -1;
    }
}
