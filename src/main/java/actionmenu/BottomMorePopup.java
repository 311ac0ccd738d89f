package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * The "more" menu of a bottom bar: the items of BaseActivity.getPrivacyItems, placed above the anchor (ImageListPopup under the name PhotoPreviewIntentActivity uses).
 */
public class BottomMorePopup extends ImageListPopup {

    public BottomMorePopup(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

}
