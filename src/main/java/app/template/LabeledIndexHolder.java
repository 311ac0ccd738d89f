/*
 * Pairs an int index with a string label. Both are set once in the constructor and only read
 * through getters.
 */
package app.template;

public class LabeledIndexHolder {
    private int index;
    private String label;

    public LabeledIndexHolder(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }
}
