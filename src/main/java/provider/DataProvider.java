package provider;

import java.util.List;

import app.nav.NavEntry;

/**
 * Supplies the navigation entries an adapter lists.
 */
public interface DataProvider {
    List<NavEntry> getEntries();
}
