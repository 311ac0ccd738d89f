package app.ui.panel;

/**
 * Keeps which background entry of the multi-fit editor is marked (negative values name the
 * colour, gradient, texture and blur entries), shared by the background panel and its popups.
 */
public interface FrameEditTool {
    int getSelectedBg();

    void setSelectedBg(int selectedBg);
}
