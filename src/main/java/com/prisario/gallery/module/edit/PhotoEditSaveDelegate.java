/*
 * Carries the path of the photo being edited and reacts when the editor finishes. On a successful
 * save it records the first saved path in PathStore and shows a toast, and when asked to share it
 * closes the calling activity with RESULT_OK. The path is the only state, and writeToParcel and
 * the Parcel constructor write and read it in the same order.
 */
package com.prisario.gallery.module.edit;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.gallery.ui.MediaUriUtils;

import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import app.res.StringIds2;

import java.util.List;

import path.PathStore;

import util.AppContext;
import util.ToastUtils;

public class PhotoEditSaveDelegate implements IGoShareDelegate, IPhotoSaveListener {

    /**
     * The path the delegate was created with; after a save, it decides which of the two toasts is
     * shown.
     */
    public String path;

    protected PhotoEditSaveDelegate(Parcel in) {
        path = in.readString();
    }

    /**
     * Rebuilds a delegate from a Parcel written by writeToParcel, restoring only the path.
     */
    public static final Parcelable.Creator<PhotoEditSaveDelegate> CREATOR = new Parcelable.Creator<PhotoEditSaveDelegate>() {
        @Override
        public PhotoEditSaveDelegate createFromParcel(Parcel in) {
            return new PhotoEditSaveDelegate(in);
        }

        @Override
        public PhotoEditSaveDelegate[] newArray(int size) {
            return new PhotoEditSaveDelegate[size];
        }
    };

    public PhotoEditSaveDelegate(String path) {
        this.path = path;
    }

    @Override
    public void onSaveSuccess(List<String> pathList) {
        // A null or empty list leaves PathStore unchanged and shows no toast.
        if (pathList != null && !pathList.isEmpty()) {
            String newPath = pathList.get(0);
            PathStore.getInstance().setLastPath(newPath);
            // A writable original path gets the plain saved message; otherwise the message is
            // formatted with newPath.
            if (MediaUriUtils.canWriteToPath(path)) {
                ToastUtils.showToast(AppContext.getInstance().getContext(), StringIds2.savedMessage);
            } else {
                ToastUtils.showMessage(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getString(StringIds2.savedToPathMessage, newPath));
            }
        }
    }

    @Override
    public void goShare(Activity activity, Runnable onShareComplete) {
        // Exceptions from setResult or finish are printed and swallowed, so the share step ends
        // without throwing.
        try {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }


}
