/*
 * Holds two public, mutable strings, with no equals or hashCode of its own.
 */
package app.data2;

public class StringPair {
    public String first, second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
