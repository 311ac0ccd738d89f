/*
 * Collects strings in insertion order; getItems returns the live list, and addUrl is the same as
 * add.
 */
package app.data2;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectedTextEvent {
    private final List<String> items = new ArrayList<>();

    public void add(String s) {
        items.add(s);
    }

    public List<String> getItems() {
        return items;
    }

    public void addUrl(String url) {
        add(url);
    }
}
