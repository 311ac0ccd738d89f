/*
 * Describes one aspect-ratio choice by position, display name, icon drawable and width and height.
 * It can be sent through a Parcel. Two entries count as equal whenever their positions match.
 * getRatioEntity finds an entry by position in the list from FilterLoader and falls back to a
 * fixed entry when none matches.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

import tools.FilterLoader;

public class RatioEntity implements Parcelable {

    private int position;
    private String ratioName;
    private int drawableId;
    private float width;
    private float height;

    public RatioEntity(int position, String ratioName, int drawableId, float width, float height) {
        this.position = position;
        this.ratioName = ratioName;
        this.drawableId = drawableId;
        this.width = width;
        this.height = height;
    }

    /**
     * The read order here (int, string, int, float, float) must match writeToParcel exactly, or
     * fields shift into each other.
     */
    protected RatioEntity(Parcel in) {
        position = in.readInt();
        ratioName = in.readString();
        drawableId = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<RatioEntity> CREATOR = new Creator<RatioEntity>() {
        @Override
        public RatioEntity createFromParcel(Parcel in) {
            return new RatioEntity(in);
        }

        @Override
        public RatioEntity[] newArray(int size) {
            return new RatioEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public String getRatioName() {
        return ratioName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Width and height can change after construction, but equals and hashCode ignore them, so a
     * resized entry still matches its position in sets and maps.
     */
    public void setHeight(float height) {
        this.height = height;
    }


    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * A linear scan returns the first entry whose position equals ratio. With no match it returns
     * the seventh element, so the list must hold at least seven entries or get(6) throws. For
     * example, ratio 99 with no entry at position 99 yields ratios.get(6).
     */
    public static RatioEntity getRatioEntity(Context context, int ratio) {
        List<RatioEntity> ratios = FilterLoader.getRatioEntities(context);
        for (RatioEntity ratioEntity : ratios) {
            if (ratioEntity.getPosition() == ratio)
                return ratioEntity;
        }

        return ratios.get(6);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(ratioName);
        dest.writeInt(drawableId);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    /**
     * Refills an existing instance in place using the same field order as writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        position = in.readInt();
        ratioName = in.readString();
        drawableId = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RatioEntity that = (RatioEntity) o;
        // Only position is compared, so two entries at position 3 with different sizes or names
        // are equal. hashCode uses the same single field to stay consistent.
        return position == that.position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position);
    }
}
