package adkit;

/**
 * Display options of an ad view.
 */
public class AdViewOptions {
    private int style;

    public AdViewOptions setStyle(int style) {
        this.style = style;
        return this;
    }

    public int getStyle() {
        return style;
    }
}
