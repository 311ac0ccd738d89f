/*
 * Holds one bookmark or bookmark-folder entry as a plain mutable record that Android can pass
 * between components as a Parcel. writeToParcel and the Parcel constructor move the fields in one
 * fixed order, and CREATOR is how a reader rebuilds an item. Several getter and setter pairs under
 * other names read and write the same fields as the main accessors: type, sort, create time, last
 * open time, level and update time. Changing a value through either name therefore changes the
 * same field. Identity rests on the bookmark id alone.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BookmarkItem implements Parcelable {
    private int bookmarkId;
    private String title;
    private String url;
    private int position;
    private String description;
    private int parentId = -1; //代表的是这个收藏的文件夹的上级文件夹
    private int order;
    private long dateAdded;
    private long lastVisitTime;
    private int folderLevel;//文件夹层级

    public BookmarkItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including imageUrl and
     * modifyTime, which are declared lower in the class. A mismatch in order or type shifts every
     * later read and corrupts the rebuilt item.
     */
    protected BookmarkItem(Parcel in) {
        this.bookmarkId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.position = in.readInt();
        this.description = in.readString();
        this.parentId = in.readInt();
        this.order = in.readInt();
        this.dateAdded = in.readLong();
        this.lastVisitTime = in.readLong();
        this.folderLevel = in.readInt();
        this.imageUrl = in.readString();
        this.modifyTime = in.readLong();
    }
   public long getLastVisitTime() {
        return lastVisitTime;
    }

    public int getFolderLevel() {
        return folderLevel;
    }

    public int getId() {
        return bookmarkId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * Two items are equal when their ids match, whatever their titles, URLs or folders. Because
     * getClass is compared rather than instanceof, a subclass instance never equals a plain
     * BookmarkItem.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || (getClass() != obj.getClass())) {
            return false;
        }
        BookmarkItem bookmarkItem = (BookmarkItem)obj;
        return bookmarkItem.bookmarkId == bookmarkId;
    }

    /**
     * Returns the id itself, so it stays consistent with equals, which also compares only the id.
     */
    @Override
    public int hashCode() {
        return bookmarkId;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * Must stay in step with the Parcel constructor: int, string, string, int, string, int, int,
     * long, long, int, string, long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookmarkId);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.position);
        dest.writeString(this.description);
        dest.writeInt(this.parentId);
        dest.writeInt(this.order);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.lastVisitTime);
        dest.writeInt(this.folderLevel);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.modifyTime);
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getUrl() {
        return url;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    /** The bookmark screen's name for setLastVisitTime. */
    public void setAccessTime(long accessTime) {
        setLastVisitTime(accessTime);
    }

    public void setFolderLevel(int folderLevel) {
        this.folderLevel = folderLevel;
    }

    public void setId(int id) {
        this.bookmarkId = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Shows only the id, title, URL, parent id and folder level. Description, order, position and
     * the time fields are left out.
     */
    @Override
    public String toString() {
        return "BookmarkItem{" +
                "id=" + bookmarkId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", parentId='" + parentId + '\'' +
                ", folderLevel='" + folderLevel + '\'' +
                '}';
    }

    public void setUrl(String url) {
        this.url = url;
    }
    private String imageUrl;
    private long modifyTime;

    /**
     * getType and setType read and write order, so an item's type and its order are one value.
     * Setting either one overwrites the other.
     */
    public int getType() {
        return order;
    }

    public void setType(int type) {
        this.order = type;
    }

    /**
     * getSort and setSort read and write position, the same field as getPosition and setPosition.
     */
    public int getSort() {
        return position;
    }

    public void setSort(int sort) {
        this.position = sort;
    }

    /**
     * The create time is the dateAdded field, and the last open time further down is
     * lastVisitTime, also reached through setAccessTime.
     */
    public long getCreateTime() {
        return dateAdded;
    }

    public void setCreateTime(long createTime) {
        this.dateAdded = createTime;
    }

    public long getLastOpenTime() {
        return lastVisitTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastVisitTime = lastOpenTime;
    }

    /**
     * The level is folderLevel under a second name.
     */
    public int getLevel() {
        return folderLevel;
    }

    public void setLevel(int level) {
        this.folderLevel = level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Writes the same modifyTime field as setModifyTime.
     */
    public void setUpdateTime(long updateTime) {
        this.modifyTime = updateTime;
    }
    /**
     * Parcel readers use this to rebuild items through the Parcel constructor. newArray returns an
     * array of the requested size with every slot null.
     */
    public static final Creator<BookmarkItem> CREATOR = new Creator<BookmarkItem>() {
        @Override
        public BookmarkItem createFromParcel(Parcel in) {
            return new BookmarkItem(in);
        }

        @Override
        public BookmarkItem[] newArray(int size) {
            return new BookmarkItem[size];
        }
    };
}
