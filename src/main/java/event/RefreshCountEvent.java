package event;

/**
 * Carries a count, fixed at construction.
 */
public class RefreshCountEvent {
    private final int count;

    public RefreshCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
