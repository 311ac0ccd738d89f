package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * The screen's "more" menu: the items of BaseActivity.getLockedItems (PopupMenu under the name the preview screens use).
 */
public class MorePopup extends PopupMenu {

    public MorePopup(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

}
