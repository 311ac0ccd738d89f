package app.menu;

import androidx.appcompat.app.AppCompatActivity;

import base.BasePanel;

/** An edit menu of the template editor; refreshData loads its values again for the current photo. */
public abstract class BaseEditMenu extends BasePanel {

    protected BaseEditMenu(AppCompatActivity activity) {
        super(activity);
    }

    public void refreshData() {
    }
}
