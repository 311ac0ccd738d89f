package app.dialog2;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.ListItem;
import app.popup.TopStartListPopup;
import menu.MenuItem;
import theme.Theme;

/**
 * List popup of the player screens: subclasses give their rows as MenuItems and get the tapped one
 * back.
 */
public abstract class BaseMenu extends TopStartListPopup<BaseActivity> {
    private List<MenuItem> menuItems;
    private List<ListItem> rows;

    public BaseMenu(BaseActivity activity, boolean init) {
        super(activity, init);
    }

    protected abstract List<MenuItem> buildItems();

    protected abstract void onItemClicked(MenuItem item);

    @Override
    protected List<ListItem> createItems() {
        menuItems = buildItems();
        rows = new ArrayList<>();
        for (MenuItem item : menuItems) {
            rows.add(item.toListItem());
        }
        return rows;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        int index = rows.indexOf(item);
        if (index >= 0) {
            onItemClicked(menuItems.get(index));
        }
    }

    @Override
    protected void bindItem(View view, ListItem item, Theme theme) {
    }
}
