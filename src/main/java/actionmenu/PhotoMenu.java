package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class PhotoMenu extends ActionMenu {

    public PhotoMenu(BaseActivity contextProvider, ActionMenu.ActionListener callback) {
        super(contextProvider, callback);
    }

    /**
     * Items come from MenuData each time loadItems is called.
     */
    @Override
    protected List<MenuItem2> loadItems() {
        return MenuData.getPhotoItems();
    }
}
