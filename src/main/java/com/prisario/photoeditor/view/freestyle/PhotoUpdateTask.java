/*
 * Runs on an IO thread to reload every photo's image through ImageLoader, passing the photo count
 * along, and then hands over to UiRefreshTask on the UI thread.
 */
package com.prisario.photoeditor.view.freestyle;

import java.util.concurrent.ExecutionException;

import collage.FreestylePhoto;

import loader.ImageLoader;

class PhotoUpdateTask implements Runnable {
    final FreeStyleView view;
    //是否切换模板
    final boolean applyPhotos;

    PhotoUpdateTask(FreeStyleView view, boolean applyPhotos) {
        this.view = view;
        this.applyPhotos = applyPhotos;
    }

    @Override
    public void run() {
        for (FreestylePhoto photo : FreeStyleView.getPhotos(view)) {
            try {
                photo.setImage(ImageLoader.load(FreeStyleView.getActivity(view),
                        FreeStyleView.getPhotos(view).size(), photo.getImagePath(), photo.getLoadOptions()));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        FreeStyleView.getActivity(view).runOnUiThread(new UiRefreshTask(this));
    }

}
