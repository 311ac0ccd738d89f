/*
 * On the UI thread after loading: applies the images to the layouts, hides the loading indicator
 * and clears dirty.
 */
package com.prisario.photoeditor.view.freestyle;

class UiRefreshTask implements Runnable {
    final PhotoUpdateTask task;

    UiRefreshTask(PhotoUpdateTask task) {
        this.task = task;
    }

    public void run() {
        task.view.applyPhotosToLayouts(task.applyPhotos);
        FreeStyleView.getActivity(task.view).showLoading(false);
        FreeStyleView.setDirty(task.view, false);
    }

}
