/*
 * Parcelable pairing of a group with a list position and a row offset. The parcel holds group,
 * position and offset in that order, and the constructor and writeToParcel must keep that order.
 * Equality and hashing look only at the group, so two directories on the same group are equal
 * whatever their position.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Position inside a group's list plus the scroll offset of that row; a negative position marks the directory invalid.
 */
public class GroupDirectory implements Parcelable {

    private GroupEntity group;

    private int position;

    private int offset;

    public GroupEntity getGroup() {
        return group;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isValid() {
        return position >= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GroupDirectory(Parcel in) {
        group = in.readParcelable(GroupEntity.class.getClassLoader());
        position = in.readInt();
        offset = in.readInt();
    }

    /**
     * position and offset start at 0, so a new directory counts as valid until reset.
     */
    public GroupDirectory(GroupEntity group) {
        this.group = group;
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };

    /**
     * Position -1 makes isValid false, and the offset returns to 0.
     */
    public void reset() {
        this.position = -1;
        this.offset = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GroupDirectory groupDirectory = (GroupDirectory) obj;
        // Two distinct directories that are both missing a group are never equal, though both hash
        // to 0.
        if (getGroup() != null && groupDirectory.getGroup() != null)
            return getGroup().equals(groupDirectory.getGroup());
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same group that equals compares, so equal directories share a hash.
        return getGroup() != null ? getGroup().hashCode() : 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in the same order as the Parcel constructor reads.
        parcel.writeParcelable(group, i);
        parcel.writeInt(position);
        parcel.writeInt(offset);
    }
}
