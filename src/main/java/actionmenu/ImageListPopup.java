/*
 * Above-anchor menu listing the provider's items when one was given, and otherwise the activity's
 * privacy items.
 */
package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class ImageListPopup extends AnchoredListPopupBase {
    public ImageListPopup(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

    /**
     * Whenever the provider is non-null, getItems uses it in preference to the activity list.
     */
    public ImageListPopup(BaseActivity activity, MenuProvider menuProvider, ActionListener actionListener) {
        super(activity, actionListener);
        this.dataProvider = menuProvider;
    }

    protected List<MenuItem2> getItems() {
        if (this.dataProvider != null)
            return this.dataProvider.getItems();
        return this.activity.getPrivacyItems();
    }
}
