/*
 * Pairs a start int and an end int set through create. Nothing orders them, so end may be below
 * start.
 */
package app.state3;

public class IntRange {
    int start;
    int end;

    private IntRange(int startVal, int endVal) {
        this.start = startVal;
        this.end = endVal;
    }

    public static IntRange create(int startVal, int endVal) {
        return new IntRange(startVal, endVal);
    }
}
