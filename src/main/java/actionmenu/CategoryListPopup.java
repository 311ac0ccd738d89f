/*
 * Menu whose items come from a provider's header items or, without a provider, from one of four
 * activity lists chosen by a category code.
 */
package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryListPopup extends ActionMenu {
    private int category;

    public CategoryListPopup(BaseActivity activity, int category, ActionListener actionListener) {
        super(activity, actionListener);
        this.category = category;
    }

    public CategoryListPopup(BaseActivity activity, MenuProvider menuProvider, ActionListener actionListener) {
        super(activity, actionListener);
        this.dataProvider = menuProvider;
    }

    protected List<MenuItem2> getItems() {
        if (this.dataProvider != null)
            return this.dataProvider.getHeaderItems();
        // Codes 1 to 4 select the hidden, toolbar, menu and secure lists. Any other code,
        // including 0 when the provider constructor was given a null provider, yields an empty
        // list.
        if (this.category == 1)
            return this.activity.getHiddenItems();
        if (this.category == 2)
            return this.activity.getToolbarItems();
        if (this.category == 3)
            return this.activity.getMenuItems();
        if (this.category == 4)
            return this.activity.getSecureItems();
        return new ArrayList<MenuItem2>();
    }
}
