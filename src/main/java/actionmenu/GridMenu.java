package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * The preview's overflow ("...") menu: the provider's items (ImageListPopup under the name PreviewLayout uses).
 */
public class GridMenu extends ImageListPopup {

    public GridMenu(BaseActivity activity, MenuProvider menuProvider, ActionListener actionListener) {
        super(activity, menuProvider, actionListener);
    }


    public void setOnDismiss(OnDismissCallback callback) {
        setDismissListener(callback);
    }
}
