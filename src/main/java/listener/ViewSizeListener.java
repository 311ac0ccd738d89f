package listener;

/** Told when a view's size changes. */
public interface ViewSizeListener {
    void onViewSizeChanged(int width, int height);
}
