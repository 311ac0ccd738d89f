package insets;

/** Told the new top inset of the preview window (BasePreviewActivity). */
public interface InsetListener {
    void onTopInsetChanged(int topInset);
}
