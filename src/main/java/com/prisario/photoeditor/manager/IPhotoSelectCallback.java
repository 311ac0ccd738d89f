/*
 * Callback that the photo selection screen invokes with the chosen photos and the selection
 * parameters.
 */
package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.util.List;

/**
 * It extends Parcelable so an implementation can be stored in a Parcel.
 */
public interface IPhotoSelectCallback extends Parcelable {
    void onPhotosSelected(PhotoSelectActivity bindActivity, List<ImageEntity> photos, PhotoSelectParams selectParams);
}
