/*
 * Parcelable record of one search: an id, a keyword, a url, a time and a count. The parcel
 * constructor and writeToParcel share one field order, so both must change together.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchHistoryItem implements Parcelable {
    
    private int id;
    private String keyword;         // 关键字
    private String url;
    private long time;
    /**
     * Items made with the no-arg constructor start at 1; the parcel constructor replaces this with
     * the written value.
     */
    private int count = 1;

    protected SearchHistoryItem(Parcel in) {
        id = in.readInt();
        keyword = in.readString();
        url = in.readString();
        time = in.readLong();
        count = in.readInt();
    }

    public SearchHistoryItem() {
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(keyword);
        dest.writeString(url);
        dest.writeLong(time);
        dest.writeInt(count);
    }

    public static final Creator<SearchHistoryItem> CREATOR = new Creator<SearchHistoryItem>() {
        @Override
        public SearchHistoryItem createFromParcel(Parcel in) {
            return new SearchHistoryItem(in);
        }

        @Override
        public SearchHistoryItem[] newArray(int size) {
            return new SearchHistoryItem[size];
        }
    };
}
