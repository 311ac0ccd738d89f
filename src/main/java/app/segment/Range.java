/*
 * Plain holder for an int start and end, both public and unchecked.
 */
package app.segment;

public class Range {
    public int end;
    public int start;
}
