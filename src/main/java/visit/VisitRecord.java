package visit;

/**
 * A visited page and how often it was opened (the most-visited list).
 */
public class VisitRecord {
    private String url;
    private String title;
    private int openCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    /** The open count, as the most-visited sorting reads it. */
    public int getVisitCount() {
        return openCount;
    }

    public void setVisitCount(int count) {
        this.openCount = count;
    }
}
