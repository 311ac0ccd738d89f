/*
 * Models a node in a file tree: a file or directory with a checked flag and an optional list of
 * child nodes, which can cross a Parcel or Java serialization. Parcel writing and reading recurse
 * through the children. equals and hashCode also walk the whole subtree, so two nodes match only
 * when their entire descendant lists match.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class FileData implements Parcelable, Serializable {
    private String name;
    private boolean directory;
    private boolean hidden;
    private String path;
    /**
     * New nodes start checked; the Parcel constructor overwrites this with the stored byte.
     */
    private boolean checked = true;
    private List<FileData> children;

    protected FileData(Parcel in) {
        name = in.readString();
        directory = in.readByte() != 0;
        hidden = in.readByte() != 0;
        path = in.readString();
        // Rebuilds the child list by calling CREATOR for each entry, so a deep tree is read
        // recursively; a null list written by writeTypedList comes back as null.
        children = in.createTypedArrayList(CREATOR);
        checked = in.readByte() != 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public List<FileData> getChildren() {
        return children;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public FileData() {
    }

    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel in) {
            return new FileData(in);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileData fileData = (FileData) o;
        // Comparing children uses List.equals, which calls equals on every child, so the cost
        // grows with the size of the subtree.
        return directory == fileData.directory && hidden == fileData.hidden && checked == fileData.checked && Objects.equals(name, fileData.name) && Objects.equals(path, fileData.path) && Objects.equals(children, fileData.children);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildren(List<FileData> children) {
        this.children = children;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, directory, hidden, path, children, checked);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(path);
        // checked is written after the children, so the reader must consume the whole subtree
        // before it reaches this last byte.
        dest.writeTypedList(children);
        dest.writeByte((byte) (checked ? 1 : 0));
    }


}
