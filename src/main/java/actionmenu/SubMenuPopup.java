package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * A sub-menu of the screen: category 1 hidden, 2 toolbar, 3 menu, 4 secure items (CategoryListPopup under the name PhotoPreviewIntentActivity uses).
 */
public class SubMenuPopup extends CategoryListPopup {

    public SubMenuPopup(BaseActivity activity, int category, ActionListener actionListener) {
        super(activity, category, actionListener);
    }

}
