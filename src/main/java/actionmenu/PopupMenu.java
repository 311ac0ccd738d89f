package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/**
 * Lists the provider's items, or the activity's locked items without a provider.
 */
public class PopupMenu extends ActionMenu {
    public PopupMenu(BaseActivity activity, ActionListener actionListener) {
        super(activity, actionListener);
    }

    protected List<MenuItem2> getItems() {
        if (this.dataProvider != null)
            return this.dataProvider.getItems();
        return this.activity.getLockedItems();
    }
}
