package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * The preview's "more actions" list: the provider's items (ImageListPopup under the name PreviewLayout uses).
 */
public class ListMenu extends ImageListPopup {

    public ListMenu(BaseActivity activity, MenuProvider menuProvider, ActionListener actionListener) {
        super(activity, menuProvider, actionListener);
    }

}
