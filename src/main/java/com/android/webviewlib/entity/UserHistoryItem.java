/*
 * Holds one browsing-history row as a Parcelable record: title, URL, time, visit count, icon URL
 * and source type, plus an id and a mark value. create builds a fresh item stamped with the
 * current time and a count of zero. Some setters under other names write the same fields: time is
 * timestamp, imageUrl is iconUrl and bookmarkState is mark. The date-header setters reuse title
 * and visited, so the same class can also stand for a date header row.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHistoryItem implements Parcelable {
    private int sourceType;
    private String title;
    private String url;
    private long timestamp;
    private int count;
    private String iconUrl;
    private boolean visited;

    /**
     * Stamps the current time and zeroes the count, so every new item carries a time before any
     * setter runs.
     */
    public UserHistoryItem() {
        setTimestamp(System.currentTimeMillis());
        setCount(0);
    }

    /**
     * Reads six fields in the order writeToParcel writes them. id, mark and visited are not
     * parcelled, so a rebuilt item has them at 0, 0 and false.
     */
    private UserHistoryItem(Parcel in) {
        sourceType = in.readInt();
        title = in.readString();
        url = in.readString();
        timestamp = in.readLong();
        count = in.readInt();
        iconUrl = in.readString();
    }

    public static UserHistoryItem create(String title, String url) {
        UserHistoryItem item = new UserHistoryItem();
        item.setTitle(title);
        item.setUrl(url);
        // Re-stamps the time the constructor already set and clears the icon URL explicitly.
        item.setTimestamp(System.currentTimeMillis());
        item.setCount(0);
        item.setIconUrl(null);
        return item;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns the int count widened to long.
     */
    public long getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(timestamp);
        dest.writeInt(count);
        dest.writeString(iconUrl);
    }

    private int id;
    private int mark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * getTime and setTime are the timestamp field under a second name.
     */
    public long getTime() {
        return timestamp;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Returns mark widened to long. setBookmarkState writes the same field as setMark, so the
     * bookmark state and the mark are one value.
     */
    public long getBookmarkState() {
        return mark;
    }

    public void setBookmarkState(int bookmarkState) {
        this.mark = bookmarkState;
    }

    /**
     * The image URL is the same field as the icon URL.
     */
    public String getImageUrl() {
        return iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.iconUrl = imageUrl;
    }

    // A date header row shows its date as the title (HistoryDateHolder) and is told apart by visited (HistoryAdapter).
    public void setDateText(String dateText) {
        this.title = dateText;
    }

    public void setDateHeader(boolean dateHeader) {
        this.visited = dateHeader;
    }

    public static final Creator<UserHistoryItem> CREATOR = new Creator<UserHistoryItem>() {
        @Override
        public UserHistoryItem createFromParcel(Parcel in) {
            return new UserHistoryItem(in);
        }

        @Override
        public UserHistoryItem[] newArray(int size) {
            return new UserHistoryItem[size];
        }
    };
}
