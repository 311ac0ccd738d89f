package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told which files an editor saved. Parcelable so it can travel inside the editor params. The
 * save tasks call onSaveComplete; implementers override the one of the two callbacks they use.
 */
public interface IPhotoSaveListener extends Parcelable {
    default void onSaveComplete(List<String> paths) {
        onSaveSuccess(paths);
        onPhotosSaved(paths);
    }

    default void onSaveSuccess(List<String> paths) {
    }

    default void onPhotosSaved(List<String> paths) {
    }
}
