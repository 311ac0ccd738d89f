package app.freestyle.ui;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

/**
 * The pen tab of the freestyle tool panel: the freestyle pen panel, drawing on the activity's
 * drawing layer over the canvas. While it is visible the pen's undo/redo bar stands in the tool
 * bar's place and a finger on the canvas draws; the activity shows it when a pen, colour or size
 * is picked on the page (FreestyleActivity.hideAllPanels). The strokes stay on the canvas.
 */
public class BrushTab extends FreestylePenPanel {
    private boolean drawing;

    public BrushTab(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity, activity.getDrawView());
        activity.setBrushTab(this);
    }

    public void setPanelVisible(boolean visible) {
        drawing = visible;
        if (visible) {
            showPanel();
        } else {
            hidePanel();
        }
    }

    /**
     * Back goes to the pen panel (it asks "Discard changes?" while undo or redo is on), else it leaves
     * the drawing; it is not used when no drawing is going on.
     */
    @Override
    public boolean handleBack() {
        if (drawing) {
            if (!super.handleBack()) {
                setPanelVisible(false);
            }
            return true;
        }
        return false;
    }
}
