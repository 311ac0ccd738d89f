/*
 * Decides where the photos chosen on the selection screen go next, based on the openTag in
 * PhotoSelectParams. Tag -1 opens the single editor or a collage depending on the function and
 * resource fields. Tags 0 to 4 open the editor, collage, freestyle, stitch or multi-fit screen.
 * Tag 6 hands the first photo back to the caller as an activity result. Every launch gets fresh
 * save-listener, share and home delegates. The class has no fields, so parcelling writes and reads
 * nothing and any instance survives the round trip unchanged.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import app.bridge.PhotoEditorLauncher;

import java.util.List;

import util.ListUtils;

public class PhotoSelectCallback implements IPhotoSelectCallback {

    public PhotoSelectCallback() {
    }

    @Override
    public void onPhotosSelected(PhotoSelectActivity context, List<ImageEntity> photos, PhotoSelectParams selectParams) {
        // When ListUtils reports the list empty, no branch runs and the selection screen stays
        // open.
        if (!ListUtils.isEmpty(photos)) {
            // Under tag -1 a non-null function name takes precedence. Next comes a resource group
            // name with resource type 2, and anything else falls through to a collage. For
            // example, function name null, group name set and type 1 opens a collage, not the
            // editor.
            if (selectParams.getOpenTag() == -1) {
                if (selectParams.getOpenFunctionName() != null) {
                    // The single-photo editor receives only photos.get(0), and any extra selected
                    // photos are ignored.
                    PhotoEditorLauncher.openEditor(context, 17, new EditorParams()
                            .setImageEntity(photos.get(0))
                            .setOpenFunctionName(selectParams.getOpenFunctionName())
                            .setPhotoSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate()));
                } else if (selectParams.getOpenResourceGroupName() != null && selectParams.getOpenResourceType() == 2) {
                    // This branch needs both a non-null group name and resource type 2; a group
                    // name alone is not enough.
                    PhotoEditorLauncher.openEditor(context, 17, new EditorParams()
                            .setImageEntity(photos.get(0))
                            .setOpenResourceType(selectParams.getOpenResourceType())
                            .setOpenResourceGroupName(selectParams.getOpenResourceGroupName())
                            .setPhotoSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate()));
                } else {

                    // Unlike the plain collage under tag 1, this collage also carries the font,
                    // frame, template and resource settings from the selection parameters.
                    PhotoEditorLauncher.openCollage(context, 18, new CollageParams()
                            .setPhotos(photos)
                            .setFontEntity(selectParams.getFontEntity())
                            .setFrame(selectParams.getFrame())
                            .setTemplate(selectParams.getTemplate())
                            .setOpenResourceType(selectParams.getOpenResourceType())
                            .setOpenResourceGroupName(selectParams.getOpenResourceGroupName())
                            .setPhotoSaveListener(new PhotoSaveListener())
                            .setGoShareDelegate(new GoShareDelegate())
                            .setGoHomeDelegate(new GoHomeDelegate()));
                }
            } else if (selectParams.getOpenTag() == 0) {
                // Tag 0 opens the editor on the first photo with no function or resource preset.
                PhotoEditorLauncher.openEditor(context, 17, new EditorParams()
                        .setImageEntity(photos.get(0))
                        .setPhotoSaveListener(new PhotoSaveListener())
                        .setGoShareDelegate(new GoShareDelegate())
                        .setGoHomeDelegate(new GoHomeDelegate()));
            } else if (selectParams.getOpenTag() == 1) {
                PhotoEditorLauncher.openCollage(context, 18, new CollageParams()
                        .setPhotos(photos)
                        .setPhotoSaveListener(new PhotoSaveListener())
                        .setGoShareDelegate(new GoShareDelegate())
                        .setGoHomeDelegate(new GoHomeDelegate()));
            } else if (selectParams.getOpenTag() == 2) {
                PhotoEditorLauncher.openFreestyle(context, 19, new FreestyleParams()
                        .setPhotos(photos)
                        .setPhotoSaveListener(new PhotoSaveListener())
                        .setGoShareDelegate(new GoShareDelegate())
                        .setGoHomeDelegate(new GoHomeDelegate()));
            } else if (selectParams.getOpenTag() == 3) {
                PhotoEditorLauncher.openStitch(context, 20, new StitchParams()
                        .setPhotos(photos)
                        .setPhotoSaveListener(new PhotoSaveListener())
                        .setGoShareDelegate(new GoShareDelegate())
                        .setGoHomeDelegate(new GoHomeDelegate()));
            } else if (selectParams.getOpenTag() == 4) {
                PhotoEditorLauncher.openMultiFit(context, 21, new MultiFitParams()
                        .setPhotos(photos)
                        .setPhotoSaveListener(new PhotoSaveListener())
                        .setGoShareDelegate(new GoShareDelegate())
                        .setGoHomeDelegate(new GoHomeDelegate()));
            } else if (selectParams.getOpenTag() == 6) {
                // Tag 6 opens no editor: the first photo goes back under key_selected_photo with
                // RESULT_OK and the selection screen finishes. Tag values not covered by these
                // branches, such as 5, do nothing.
                Intent intent = new Intent();
                intent.putExtra("key_selected_photo", photos.get(0));
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected PhotoSelectCallback(Parcel in) {
    }

    public static final Creator<PhotoSelectCallback> CREATOR = new Creator<PhotoSelectCallback>() {
        @Override
        public PhotoSelectCallback createFromParcel(Parcel in) {
            return new PhotoSelectCallback(in);
        }

        @Override
        public PhotoSelectCallback[] newArray(int size) {
            return new PhotoSelectCallback[size];
        }
    };
}
