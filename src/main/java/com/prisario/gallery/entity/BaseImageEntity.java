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

}
