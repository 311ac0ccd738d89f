/*
 * Lets a sorter report a string key naming its ordering.
 */
package app.sort;

public interface SortKeyed<T> {

    String getSortKey();

}
