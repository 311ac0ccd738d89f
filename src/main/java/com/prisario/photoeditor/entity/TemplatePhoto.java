package com.prisario.photoeditor.entity;

import android.app.Activity;

import com.prisario.gallery.entity.ImageEntity;

import filter.FilterGroup;
import filter.FilterItem;

/**
 * One photo of a poster and the adjust filters chosen for it alone (null: the poster's own).
 */
public class TemplatePhoto {
    private final ImageEntity photo;
    private FilterItem adjustFilter;

    public TemplatePhoto(Activity activity, ImageEntity photo) {
        this.photo = photo;
    }

    public ImageEntity getPhoto() {
        return photo;
    }

    public String getImagePath() {
        return photo.getPath();
    }

    public FilterItem getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(FilterGroup adjustFilter) {
        this.adjustFilter = adjustFilter;
    }
}
