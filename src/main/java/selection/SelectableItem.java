package selection;

/** A value shown in a list where it can be selected. */
public class SelectableItem<T> {

    protected final T value;

    public SelectableItem(T value) {
        this.value = value;
    }
}
