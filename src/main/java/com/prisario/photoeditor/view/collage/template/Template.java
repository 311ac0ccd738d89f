package com.prisario.photoeditor.view.collage.template;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collage layout: how many photos it holds, its thumbnail and the shape file of its cells.
 */
public class Template implements Parcelable {
    private int photoCount;
    private String thumbPath;
    private String shapePath;
    private boolean canAdjust;

    public Template(int photoCount, String thumbPath, String shapePath, boolean canAdjust) {
        this.photoCount = photoCount;
        this.thumbPath = thumbPath;
        this.shapePath = shapePath;
        this.canAdjust = canAdjust;
    }

    protected Template(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readInt() != 0);
    }

    public int getPhotoCount() {
        return photoCount;
    }

    /** Number of photos the layout holds. */
    public int getAmount() {
        return photoCount;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getShapePath() {
        return shapePath;
    }

    public boolean isCanAdjust() {
        return canAdjust;
    }

    /**
     * The cells as fractions of the collage: a grid with as many columns as the square root of the
     * photo count (rounded up), the last row's cells widened to fill it.
     */
    public java.util.List<android.graphics.RectF> getCells() {
        java.util.List<android.graphics.RectF> cells = new java.util.ArrayList<>();
        int columns = (int) Math.ceil(Math.sqrt(photoCount));
        int rows = (int) Math.ceil(photoCount / (float) columns);
        for (int i = 0; i < photoCount; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? photoCount - row * columns : columns;
            int column = i % columns;
            cells.add(new android.graphics.RectF(column / (float) inRow, row / (float) rows,
                    (column + 1) / (float) inRow, (row + 1) / (float) rows));
        }
        return cells;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoCount);
        dest.writeString(thumbPath);
        dest.writeString(shapePath);
        dest.writeInt(canAdjust ? 1 : 0);
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
