package menu;

import androidx.appcompat.app.AppCompatActivity;

import base.BasePanel;

/** A tool panel of the stitch editor's bottom menu. */
public abstract class MenuPanel extends BasePanel {

    protected MenuPanel(AppCompatActivity activity) {
        super(activity);
    }
}
