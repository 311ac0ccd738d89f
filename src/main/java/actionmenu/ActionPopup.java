package actionmenu;

import com.prisario.gallery.base.BaseActivity;

/**
 * The action menu of the video overlay: the items of BaseActivity.getLockedItems, above the anchor (ImagePopupMenu under the name VideoOverlayView uses).
 */
public class ActionPopup extends ImagePopupMenu {

    public ActionPopup(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }


    public void setOnDismissListener(OnDismissCallback callback) {
        setDismissListener(callback);
    }
}
