package browser.webview;

import visit.VisitRecord;

import app.fileutils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of VisitRecords, one per url, held by a lazily created singleton.
 */
public class VisitRecords {
    private final List<VisitRecord> entries = new ArrayList<VisitRecord>();
    private static volatile VisitRecords instance;

    private VisitRecords() {
    }

    public static VisitRecords getInstance() {
        if (instance == null) {
            synchronized (VisitRecords.class) {
                if (instance == null) {
                    instance = new VisitRecords();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for the home page. Otherwise it returns the record with an equal url, or adds a
     * new one with zero visits. A null url throws NullPointerException.
     */
    public VisitRecord findOrCreate(String url) {
        if ("file:///android_asset/home/home_page.html".equals(url)) {
            return null;
        }
        for (VisitRecord record : this.entries) {
            if (url.equals(record.getUrl())) {
                return record;
            }
        }
        VisitRecord newRecord = new VisitRecord();
        newRecord.setUrl(url);
        newRecord.setVisitCount(0);
        this.entries.add(newRecord);
        return newRecord;
    }

    public VisitRecord build(String url) {
        return findOrCreate(url);
    }

    /** Re-sorts the records after a visit count changed. */
    public void refresh() {
        sortEntries();
    }

    /**
     * Only reorders the entries through AppUtils.sortDescending. Nothing is removed.
     */
    public void sortEntries() {
        AppUtils.sortDescending(this.entries);
    }
}
