package collage;

/**
 * Told what the user did on the collage.
 */
public interface CollageOperateListener {
    void onOperationCancelled();

    void onTemplateReset();

    void onTemplateRefresh();

    void onLayoutTouched();

    void onItemSelected(CollageItem item);

    void onItemDeselected(CollageItem item);
}
