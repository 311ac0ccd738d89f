/*
 * Shared start parameters of the editor screens, written by writeToParcel and read back by the
 * Parcel constructor, which each subclass calls first through super(in). Subclasses append their
 * own fields after the base ones, so the base fields must come first on both sides. The self type
 * T lets each setter return the subclass for chaining, which needs the unchecked casts suppressed
 * above.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.GoHomeDelegate;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every editor screen is started with: the photos, the folder the result goes to, and the
 * listener/delegates that run after saving. Setters return the params for chaining.
 */
@SuppressWarnings("unchecked")
public abstract class BaseParams<T extends BaseParams<T>> implements Parcelable {
    private List<ImageEntity> photos;
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;
    private IGoShareDelegate goShareDelegate;
    private GoHomeDelegate goHomeDelegate;

    protected BaseParams() {
    }

    /**
     * Reads in writeToParcel's exact order. getClass() is the runtime subclass, so its class
     * loader is used to find the listener and delegate classes.
     */
    protected BaseParams(Parcel in) {
        photos = in.createTypedArrayList(ImageEntity.CREATOR);
        outputDir = in.readString();
        photoSaveListener = in.readParcelable(getClass().getClassLoader());
        goShareDelegate = in.readParcelable(getClass().getClassLoader());
        goHomeDelegate = in.readParcelable(getClass().getClassLoader());
    }

    public List<ImageEntity> getPhotos() {
        return photos;
    }

    public T setPhotos(List<ImageEntity> photos) {
        // A copy is kept, so later changes to the caller's list do not alter the params; null
        // stays null.
        this.photos = photos == null ? null : new ArrayList<>(photos);
        return (T) this;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return (T) this;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    public T setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return (T) this;
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    public T setGoShareDelegate(IGoShareDelegate goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return (T) this;
    }

    public GoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public T setGoHomeDelegate(GoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
        return (T) this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(outputDir);
        // writeParcelable records the class name, so readParcelable can rebuild whichever
        // implementation was set; null is written as null and read back as null.
        dest.writeParcelable(photoSaveListener, flags);
        dest.writeParcelable(goShareDelegate, flags);
        dest.writeParcelable(goHomeDelegate, flags);
    }
}
