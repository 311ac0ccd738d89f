package event;

/**
 * The constructor is private, so instances come only from create().
 */
public class PrivateSortChangedEvent {
    private PrivateSortChangedEvent() {
    }

    public static PrivateSortChangedEvent create() {
        return new PrivateSortChangedEvent();
    }

    /** Same as create(); the name ImageSortDialog2 posts it by. */
    public static PrivateSortChangedEvent newInstance() {
        return create();
    }
}
