/*
 * Holds a file entry's name, path and parent path and carries the three strings across a Parcel in
 * that order.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UsbFile implements Parcelable {

    /**
     * 文件名称
     */
    private String name;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 父节点路径
     */
    private String parentPath;

    /**
     * Reads name, path and parentPath in the order writeToParcel writes them; any change must be
     * made to both.
     */
    protected UsbFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        parentPath = in.readString();
    }

    public static final Creator<UsbFile> CREATOR = new Creator<UsbFile>() {
        @Override
        public UsbFile createFromParcel(Parcel in) {
            return new UsbFile(in);
        }

        @Override
        public UsbFile[] newArray(int size) {
            return new UsbFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(parentPath);
    }
}
