/*
 * Gathers several ImageEntity items under one name. An image points back to its group through
 * ImageEntity.setGroup, and ImageEntity.getType() then reports this group's size. Only the name is
 * written to a parcel, and equality compares the name and the image count.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupEntity extends BaseImageEntity {
    protected String name;
    /**
     * getImages, getChildren and getGroupKey all return this same list object, so a change made
     * through any of them is seen by the group. It may be set to null, which getType and getCount
     * treat as empty.
     */
    private List<ImageEntity> images = new ArrayList<>();

    @Override
    public int getType() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    public ImageGroupEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so an instance rebuilt from a parcel starts with the field
        // initializer's empty list and reports a type and count of 0.
        dest.writeString(this.name);
    }

    protected ImageGroupEntity(Parcel in) {
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ImageGroupEntity> CREATOR = new Parcelable.Creator<ImageGroupEntity>() {
        @Override
        public ImageGroupEntity createFromParcel(Parcel source) {
            return new ImageGroupEntity(source);
        }

        @Override
        public ImageGroupEntity[] newArray(int size) {
            return new ImageGroupEntity[size];
        }
    };

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }

    /**
     * Equal when both names are non-null and equal and both groups hold the same number of images.
     * The images themselves are not compared, so two groups named "Today" with three different
     * photos each are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageGroupEntity entity = (ImageGroupEntity) o;

        if (name != null && name.equals(entity.name) && getCount() == entity.getCount()) {
            return true;
        }
        return false;
    }

    // Title of a duplicate/similar group (app.similar): the group's name, which its header shows (getTitle).
    public String getLabel() {
        return name;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    // The title of a date or place group is its name; the images are its children and its key.
    @Override
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public List<ImageEntity> getChildren() {
        return images;
    }

    public List<ImageEntity> getGroupKey() {
        return images;
    }

    public int getCount() {
        return images == null ? 0 : images.size();
    }

    /** A group is no file: it has no path of its own. */
    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setPath(String path) {
    }
}
