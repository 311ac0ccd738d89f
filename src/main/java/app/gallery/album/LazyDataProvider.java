/*
 * Implements FilterDataProvider by passing every call to a MediaTabProvider that is created only
 * on first use. Constructing this object therefore does nothing beyond keeping the context.
 */
package app.gallery.album;

import android.content.Context;

import app.editor.FilterDataProvider;

import java.util.List;

import app.filter.FilterItem;

import app.nav.NavEntry;

public class LazyDataProvider implements FilterDataProvider {
    private final Context context;
    private MediaTabProvider dataSource;

    public LazyDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Built on the first getter call and reused for all later calls.
     */
    private MediaTabProvider getDataSource() {
        if (dataSource == null) {
            dataSource = new MediaTabProvider(context);
        }
        return dataSource;
    }

    @Override
    public List<FilterItem> getItems(int type) {
        return getDataSource().getItems(type);
    }

    @Override
    public List<FilterItem> getLocalItems() {
        return getDataSource().getLocalItems();
    }

    @Override
    public int getCount(int type) {
        return getDataSource().getCount(type);
    }

    @Override
    public FilterItem getDefaultItem() {
        return getDataSource().getDefaultItem();
    }

    @Override
    public List<NavEntry> getNavigationEntries() {
        return getDataSource().getNavigationEntries();
    }
}
