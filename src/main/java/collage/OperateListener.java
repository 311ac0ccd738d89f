package collage;

/** Told by the freestyle canvas when its selection or its photos change. */
public interface OperateListener {
    void onLayoutSelected(LayoutItem layout);

    void onSelectionCleared();

    void onLayoutMovedToFront(LayoutItem layout);

    void onPhotoAdded();

    void onPhotoRemoved();
}
