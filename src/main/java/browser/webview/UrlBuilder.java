/*
 * Keeps an in-memory list of VisitRecord entries, one per URL, shared through a lazily created
 * singleton. findOrCreate returns the existing record or appends a new one with a count of zero.
 * The list is reordered only when refresh or sortEntries is called, so new records sit at the end
 * until then.
 */
package browser.webview;

import visit.VisitRecord;

import app.fileutils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {
    private final List<VisitRecord> entries = new ArrayList<VisitRecord>();
    private static volatile UrlBuilder instance;

    private UrlBuilder() {
    }

    public static UrlBuilder getInstance() {
        if (instance == null) {
            synchronized (UrlBuilder.class) {
                if (instance == null) {
                    instance = new UrlBuilder();
                }
            }
        }
        return instance;
    }

    public VisitRecord findOrCreate(String url) {
        // The home page never gets a record, and callers receive null for it.
        if ("file:///android_asset/home/home_page.html".equals(url)) {
            return null;
        }
        // Linear search by exact URL match, so the cost grows with the number of distinct URLs
        // seen.
        for (VisitRecord room : this.entries) {
            if (url.equals(room.getUrl())) {
                return room;
            }
        }
        VisitRecord newRoom = new VisitRecord();
        newRoom.setUrl(url);
        newRoom.setVisitCount(0);
        this.entries.add(newRoom);
        return newRoom;
    }

    public VisitRecord build(String url) {
        return findOrCreate(url);
    }

    /** Re-sorts the records after a visit count changed. */
    public void refresh() {
        sortEntries();
    }

    public void sortEntries() {
        AppUtils.sortDescending(this.entries);
    }
}
