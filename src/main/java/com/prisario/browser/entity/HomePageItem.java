/*
 * Parcelable record for a home-page entry: title, link, image references, a count, a sort key, an
 * added value and a position. Instances are rebuilt through the parcel constructor and flattened
 * by writeToParcel, and both must keep the same field order. isEmpty lets callers tell apart
 * entries that have neither a title nor a link.
 */
package com.prisario.browser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HomePageItem implements Parcelable {

    /**
     * Here -1 marks an item made with the no-arg constructor whose position has not been set.
     * Items read from a parcel take whatever index was written.
     */
    private int index = -1;
    private long id;
    private String title;
    private String url;
    private int count;
    private long sort;
    private String imageUrl;
    private String assertUrl;
    private int added;

    public HomePageItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: index, id, title, url, count, sort,
     * imageUrl, assertUrl, added. Reordering either side shifts every later field.
     */
    protected HomePageItem(Parcel in) {
        index = in.readInt();
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        count = in.readInt();
        sort = in.readLong();
        imageUrl = in.readString();
        assertUrl = in.readString();
        added = in.readInt();
    }

    public int getAdded() {
        return added;
    }

    public String getAssertUrl() {
        return assertUrl;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getSort() {
        return sort;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
    public boolean isEmpty() {
        // True only when both title and url are null or empty; an item with only a url is not
        // empty.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(url);
    }

    public void setAdded(int added) {
        this.added = added;
    }

    public void setAssertUrl(String assertUrl) {
        this.assertUrl = assertUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The index is left out of the text, so two items that differ only in position print the
        // same.
        return "HomePageItem{" +
                "id = '" + id + 
                ", title = '" + title + 
                ", url = " + url +
                ", count = " + count +
                ", sort = " + sort + 
                ", imageUrl = " + imageUrl +
                ", assertUrl = " + assertUrl +
                ", added = " + added +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(count);
        dest.writeLong(sort);
        dest.writeString(imageUrl);
        dest.writeString(assertUrl);
        dest.writeInt(added);
    }

    public static final Creator<HomePageItem> CREATOR = new Creator<HomePageItem>() {
        @Override
        public HomePageItem createFromParcel(Parcel in) {
            return new HomePageItem(in);
        }

        @Override
        public HomePageItem[] newArray(int size) {
            return new HomePageItem[size];
        }
    };
}
