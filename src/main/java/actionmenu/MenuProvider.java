/*
 * Base for menu item sources: subclasses must supply the items, while the header and footer lists
 * default to null.
 */
package actionmenu;

import java.util.List;

public abstract class MenuProvider {

    public abstract List<MenuItem2> getItems();

    public List<MenuItem2> getHeaderItems() {
        return null;
    }

    public List<MenuItem2> getFooterItems() {
        return null;
    }
}
