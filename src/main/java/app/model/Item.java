package app.model;

import java.io.Serializable;

/**
 * One row of the watch list (watchtb): the address watched, its name and when it was watched.
 * Path and url, title and name, time and watch date are the same fields.
 */
public class Item implements Serializable {
    private int id;
    private String url;
    private String name;
    private long watchDate;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setPath(String path) { this.url = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return name; }
    public void setTitle(String title) { this.name = title; }
    public long getWatchDate() { return watchDate; }
    public void setWatchDate(long watchDate) { this.watchDate = watchDate; }
    public void setTime(long time) { this.watchDate = time; }
}
