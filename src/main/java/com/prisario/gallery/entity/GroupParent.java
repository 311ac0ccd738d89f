/*
 * Holds one node of an album or group tree: its own id, its parent's id, a level, a type flag
 * saying whether it is an album or a group, and a list of GroupEntity items kept in
 * coverAlbumList. It is Parcelable so it can be passed between Android components. The Parcel
 * constructor, readFromParcel and writeToParcel must all handle the five fields in the same order.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupParent implements Parcelable {
    protected int groupId;
    protected int groupType;
    protected int parentId;
    protected int level;
    protected List<GroupEntity> coverAlbumList = new ArrayList<>();
    /**
     * groupType is expected to hold one of these two constants; any other value makes both
     * isAlbum() and isGroup() return false.
     */
    public static final int GROUP_TYPE_ALBUM = 0;
    public static final int GROUP_TYPE_GROUP = 1;

    public GroupParent(int groupType) {
        this.groupType = groupType;
    }

    public List<GroupEntity> getCoverAlbumList() {
        return coverAlbumList;
    }

    public void setCoverAlbumList(List<GroupEntity> coverAlbumList) {
        this.coverAlbumList = coverAlbumList;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isAlbum() {
        return groupType == GROUP_TYPE_ALBUM;
    }

    public boolean isGroup() {
        return groupType == GROUP_TYPE_GROUP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance in the same field order that writeToParcel uses. A
     * coverAlbumList written as null comes back as null from createTypedArrayList, not as an empty
     * list.
     */
    public void readFromParcel(Parcel source) {
        this.groupId = source.readInt();
        this.groupType = source.readInt();
        this.parentId = source.readInt();
        this.level = source.readInt();
        this.coverAlbumList = source.createTypedArrayList(GroupEntity.CREATOR);
    }

    protected GroupParent(Parcel in) {
        this.groupId = in.readInt();
        this.groupType = in.readInt();
        this.parentId = in.readInt();
        this.level = in.readInt();
        this.coverAlbumList = in.createTypedArrayList(GroupEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupId);
        dest.writeInt(this.groupType);
        dest.writeInt(this.parentId);
        dest.writeInt(this.level);
        // writeTypedList writes each GroupEntity through that class's own writeToParcel, so
        // GroupEntity.CREATOR in the reading methods must understand that exact format.
        dest.writeTypedList(this.coverAlbumList);
    }

    public static final Creator<GroupParent> CREATOR = new Creator<GroupParent>() {
        @Override
        public GroupParent createFromParcel(Parcel source) {
            return new GroupParent(source);
        }

        @Override
        public GroupParent[] newArray(int size) {
            return new GroupParent[size];
        }
    };
}
