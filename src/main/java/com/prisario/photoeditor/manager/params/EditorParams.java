/*
 * Carries the editor's launch settings across an Android Parcel: the photo, plus an optional
 * function name, resource type and resource group name to open on start. Setters return this so
 * calls can be chained, and setImageEntity also feeds the inherited photo list through setPhotos.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * superclass part, so the two must change together.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Collections;

/**
 * Start parameters of the photo editor screen.
 */
public class EditorParams extends BaseParams<EditorParams> {
    public static final String TAG = "EditorParams";
    private ImageEntity imageEntity;
    private String openFunctionName;
    /**
     * Starts at -1 until a caller sets a type, and the Parcel round trip keeps whatever value is
     * held.
     */
    private int openResourceType = -1;
    private String openResourceGroupName;
    public EditorParams() {
    }

    protected EditorParams(Parcel in) {
        super(in);
        imageEntity = in.readParcelable(ImageEntity.class.getClassLoader());
        openFunctionName = in.readString();
        openResourceType = in.readInt();
        openResourceGroupName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(imageEntity, flags);
        dest.writeString(openFunctionName);
        dest.writeInt(openResourceType);
        dest.writeString(openResourceGroupName);
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    /** The photo to edit; it is also the single entry of the photo list. */
    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        // A null photo clears the inherited list rather than storing a list that holds null;
        // Collections.singletonList gives an immutable one-element list.
        setPhotos(imageEntity == null ? null : Collections.singletonList(imageEntity));
        return this;
    }

    public String getOpenFunctionName() {
        return openFunctionName;
    }

    public EditorParams setOpenFunctionName(String openFunctionName) {
        this.openFunctionName = openFunctionName;
        return this;
    }
    public int getOpenResourceType() {
        return openResourceType;
    }

    public EditorParams setOpenResourceType(int openResourceType) {
        this.openResourceType = openResourceType;
        return this;
    }

    public String getOpenResourceGroupName() {
        return openResourceGroupName;
    }

    public EditorParams setOpenResourceGroupName(String openResourceGroupName) {
        this.openResourceGroupName = openResourceGroupName;
        return this;
    }
    /**
     * Android finds this static CREATOR field to rebuild EditorParams from a Parcel through the
     * protected constructor.
     */
    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel in) {
            return new EditorParams(in);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };
}
