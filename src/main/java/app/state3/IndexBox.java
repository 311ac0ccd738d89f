package app.state3;

/**
 * Holds one int position, fixed at creation and exposed read-only.
 */
public class IndexBox {
    private final int index;

    private IndexBox(int position) {
        this.index = position;
    }

    public static IndexBox create(int position) {
        return new IndexBox(position);
    }

    public int getIndex() {
        return index;
    }

    /** The progress events carry the position in ms as the index. */
    public int getTime() {
        return getIndex();
    }
}
