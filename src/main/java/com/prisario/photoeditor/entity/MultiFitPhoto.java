package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.prisario.gallery.entity.ImageEntity;

/**
 * One photo of the multi-fit editor and the transformation (filter) applied to it when loaded.
 */
public class MultiFitPhoto {
    private final ImageEntity photo;
    private Transformation<Bitmap> transformation = UnitTransformation.get();

    public MultiFitPhoto(ImageEntity photo) {
        this.photo = photo;
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    /** The path the photo's pixels are read from. */
    public String getRealPath() {
        return photo.getPath();
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
    }
}
