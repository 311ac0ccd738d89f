package com.prisario.gallery.entity;

import android.os.Parcelable;

/**
 * Common contract for parcelable media items.
 */
public abstract class BaseImageEntity implements Parcelable {

    public abstract boolean isSelected();

    public abstract String getPath();

    public abstract void setPath(String path);

    public abstract int getType();

    /** The header text of a group entry; a single image has none. */
    public String getTitle() {
        return null;
    }

    public abstract String getName();

    public abstract void setName(String name);

    /** The MIME type of the file; a group has none. */
    public String getMimeType() {
        return null;
    }
}
