/*
 * Holds one scanned app or file entry (names, path, timestamps, several size counters and
 * selection state) and moves it between components as a Parcelable. Two entries are equal when
 * package name and path match, and hashCode uses the same two fields. setSelected keeps
 * selectState and selectedSize in step, and isSelected, isChecked and setChecked all route through
 * that selection state. Many getters and setters are aliases that store generic values in existing
 * fields: title in name, type in mediaType, extra info in label, and the date in cacheSize.
 */
package com.prisario.deepcleanmodel.model.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.filedialog.PathSource;

import util.StringUtils;

public class AppInfo implements PathSource, Parcelable {
    private String packageName;
    private String label;
    private String path;
    private int mediaType;
    private String name;

    private long lastUsed;
    private String thumbPath;

    private long lastModified;

    private long size;
    private long selectedSize;
    private long cacheSize;
    private long dataDirSize;
    private long totalSize;

    private boolean selected;

    private boolean system;
    private boolean hasIcon;
    private boolean installed;
    private boolean enabled;

    private long lastUpdate;
    private boolean hidden;
    private int selectState;
    /**
     * Carried through the parcel; isChecked does not read it and reports the selection state
     * instead.
     */
    private boolean checked = true;
    private AppInfoGroup group;
    private long scanTime;

    public AppInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with scanTime and
     * dataDirSize. A field added to one side must be added at the same position on the other, or
     * every later value is read from the wrong bytes.
     */
    protected AppInfo(Parcel parcel) {
        this.checked = true;
        this.mediaType = parcel.readInt();
        this.name = parcel.readString();
        this.label = parcel.readString();
        this.packageName = parcel.readString();
        this.path = parcel.readString();
        this.thumbPath = parcel.readString();
        this.lastModified = parcel.readLong();
        this.lastUsed = parcel.readLong();
        this.size = parcel.readLong();
        this.selectedSize = parcel.readLong();
        this.cacheSize = parcel.readLong();
        this.totalSize = parcel.readLong();
        this.selected = parcel.readByte() != 0;
        this.system = parcel.readByte() != 0;
        this.hasIcon = parcel.readByte() != 0;
        this.installed = parcel.readByte() != 0;
        this.enabled = parcel.readByte() != 0;
        this.lastUpdate = parcel.readLong();
        this.hidden = parcel.readByte() != 0;
        this.selectState = parcel.readInt();
        this.checked = parcel.readByte() != 0;
        // The group is read back with the AppInfoGroup class loader, matching writeParcelable in
        // writeToParcel.
        this.group = (AppInfoGroup) parcel.readParcelable(AppInfoGroup.class.getClassLoader());
        this.scanTime = parcel.readLong();
        this.dataDirSize = parcel.readLong();
    }

    /**
     * Adds to size in place, so a negative amount shrinks it; selectedSize is not touched.
     */
    public void addSize(long amount) {
        this.size += amount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass check means an AppInfo never equals an AppInfoGroup with the same package
        // name and path.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        return StringUtils.isEqual(this.packageName, appInfo.packageName) && StringUtils.isEqual(this.path, appInfo.path);
    }

    public int hashCode() {
        // A null field contributes 0; for example a null package name and path "a" give 31 * 0 +
        // 97 = 97.
        int result = this.packageName != null ? this.packageName.hashCode() : 0;
        return 31 * result + (this.path != null ? this.path.hashCode() : 0);
    }

    public long getCacheSize() {
        return this.cacheSize;
    }

    public long getDataDirSize() {
        return this.dataDirSize;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Value 1 means selected; AppInfoGroup overrides this, and isChecked and isSelected dispatch
     * to the override.
     */
    public boolean isFullySelected() {
        return this.selectState == 1;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setDataDirSize(long dataDirSize) {
        this.dataDirSize = dataDirSize;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * selectedSize takes a snapshot of size at this moment, so a later setSize or addSize leaves
     * it at the old value until setSelected(true) runs again. Example: size 500 selected gives
     * selectedSize 500; addSize(100) makes size 600 but selectedSize stays 500.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            this.selectState = 1;
            this.selectedSize = this.size;
        } else {
            this.selectState = 0;
            this.selectedSize = 0;
        }
        this.selected = selected;
    }

    public String toString() {
        return "AppInfo{path='" + this.path + '\'' + "size=" + this.size + '\'' + "packageName==" + this.packageName + '\'' + "mediaType==" + this.mediaType + '\'' + "name=" + this.name + '\'' + "select= " + this.selected + "}\'";
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mediaType);
        parcel.writeString(this.name);
        parcel.writeString(this.label);
        parcel.writeString(this.packageName);
        parcel.writeString(this.path);
        parcel.writeString(this.thumbPath);
        parcel.writeLong(this.lastModified);
        parcel.writeLong(this.lastUsed);
        parcel.writeLong(this.size);
        parcel.writeLong(this.selectedSize);
        parcel.writeLong(this.cacheSize);
        parcel.writeLong(this.totalSize);
        parcel.writeByte(this.selected ? (byte) 1 : 0);
        parcel.writeByte(this.system ? (byte) 1 : 0);
        parcel.writeByte(this.hasIcon ? (byte) 1 : 0);
        parcel.writeByte(this.installed ? (byte) 1 : 0);
        parcel.writeByte(this.enabled ? (byte) 1 : 0);
        parcel.writeLong(this.lastUpdate);
        parcel.writeByte(this.hidden ? (byte) 1 : 0);
        parcel.writeInt(this.selectState);
        parcel.writeByte(this.checked ? (byte) 1 : 0);
        parcel.writeParcelable(this.group, flags);
        parcel.writeLong(this.scanTime);
        parcel.writeLong(this.dataDirSize);
    }

    @Override
    public Uri getUri(int i) {
        return null;
    }

    public String getLabel() {
        return this.label;
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {

        public AppInfo createFromParcel(Parcel parcel) {
            return new AppInfo(parcel);
        }

        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public boolean isChecked() {
        return isFullySelected();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Date of the entry in ms; kept in the cache-size slot, as the media scanners do. */
    public long getDate() {
        return getCacheSize();
    }

    /**
     * Shares the slot with setCacheSize, so writing a date replaces the cache size and the
     * reverse.
     */
    public void setDate(long date) {
        setCacheSize(date);
    }

    /** Modification time in ms; its own slot, since the similar-photo scan keeps a hash in the date slot. */
    public long getDateModified() {
        return lastModified;
    }

    public void setDateModified(long date) {
        lastModified = date;
    }

    public String getTitle() {
        return getName();
    }

    public void setTitle(String title) {
        setName(title);
    }

    /** Kind of entry (media type code). */
    public int getType() {
        return getMediaType();
    }

    public boolean isSelected() {
        return isFullySelected();
    }

    /** Extra line under the entry (duration, artist ...), the label. */
    public String getExtraInfo() {
        return getLabel();
    }

    public int getFileType() {
        return getMediaType();
    }

    public void setType(int type) {
        setMediaType(type);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
