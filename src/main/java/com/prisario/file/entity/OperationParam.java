/*
 * Parcelable holder for an index, a selected flag and an enabled flag, plus integer constants that
 * name operation types. writeToParcel and the Parcel constructor use one fixed field order,
 * enabled then selected then index, and CREATOR rebuilds instances through that constructor.
 * isHideNavigation and getEnabled both read the enabled flag.
 */
package com.prisario.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationParam implements Parcelable {
    /**
     * These non-final values 0 through 7 overlap the final constants below; OPERATION_TYPE_6 and
     * RECYCLE, for example, are both 6.
     */
    public static int OPERATION_TYPE_0 = 0;
    public static int OPERATION_TYPE_1 = 1;
    public static int OPERATION_TYPE_2 = 2;
    public static int OPERATION_TYPE_3 = 3;
    public static int OPERATION_TYPE_4 = 4;
    public static int OPERATION_TYPE_5 = 5;
    public static int OPERATION_TYPE_6 = 6;
    public static int OPERATION_TYPE_7 = 7;
    // Operation kinds set by app.file.operation.FileOperationTask from its first item.
    public static final int TYPE_DOCUMENT = 1;
    public static final int TYPE_PATH = 2;
    public static final int TYPE_MEDIA_MOVE = 3;
    public static final int TYPE_MEDIA_RENAME = 4;
    public static final int TYPE_FRAME_EDIT = 5;
    // Types the gallery sets explicitly on its batches (fileop.FileOperation.setOperation).
    public static final int RECYCLE = 6;
    public static final int RESTORE = 7;
    public static final int UNHIDE = 8;
    public static final Creator<OperationParam> CREATOR = new Creator<OperationParam>() {
        @Override
        public OperationParam createFromParcel(Parcel in) {
            return new OperationParam(in);
        }

        @Override
        public OperationParam[] newArray(int size) {
            return new OperationParam[size];
        }
    };
    /**
     * -1 until setIndex is called.
     */
    private int index = -1;
    private boolean selected;
    private boolean enabled;

    public OperationParam() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the fields shift onto each other.
     */
    protected OperationParam(Parcel in) {
        enabled = in.readByte() != 0;
        selected = in.readByte() != 0;
        index = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Whether the file-access screens hide the navigation bar (set with FileOperationTask.setOperationFlag).
     */
    public boolean isHideNavigation() {
        // Returns the same field as getEnabled.
        return enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The selected flag travels only through the parcel; this class has no getter or setter
        // for it.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(index);
    }
}
