/*
 * Holds an int index; the field is package-visible and not final.
 */
package event;

public class IndexHolder {
    int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
