package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class PhotoMenu extends ActionMenu {

    public PhotoMenu(BaseActivity activity, ActionMenu.ActionListener callback) {
        super(activity, callback);
    }

    /**
     * Items are the screen's selection ("footer") items, read each time getItems is called.
     */
    @Override
    protected List<MenuItem2> getItems() {
        return activity.getFooterItems();
    }
}
