package event;

/**
 * The constructor is private, so instances come only from create().
 */
public class OfflineWebStyleFragment {
    private OfflineWebStyleFragment() {
    }

    public static OfflineWebStyleFragment create() {
        return new OfflineWebStyleFragment();
    }

    /** Same as create(); the name ImageSortDialog2 posts it by. */
    public static OfflineWebStyleFragment newInstance() {
        return create();
    }
}
