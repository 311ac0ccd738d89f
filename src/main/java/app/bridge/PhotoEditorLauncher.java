/*
 * Holds a process-wide editor configuration and forwards requests to open each editor screen to
 * that screen's static launch method. init stores the given config and sets up resource paths from
 * it. Only when the config's data source is a GalleryDataSourceImpl does init also set up the
 * event bus holder that this source relies on. getConfig falls back to a default EditorConfig if
 * init has not run.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import app.config.EditorConfig;
import gallery.media.EventBusHolder;
import app.resource.ResourcePaths;

/**
 * Photo Editor 各 Activity 的启动器。
 */
public class PhotoEditorLauncher {

    public static boolean enabled = true;
    /**
     * Static and shared by all callers, and replaced on each init call.
     */
    private static EditorConfig config;

    public static EditorConfig getConfig() {
        if (config == null) {
            config = new EditorConfig();
        }
        return config;
    }

    /**
     * cfg must be non-null, since its getters run straight away; call this before opening screens
     * that read resource paths.
     */
    public static void init(Context context, EditorConfig cfg) {
        config = cfg;
        ResourcePaths.init(context, cfg.getResourcePath());
        // GalleryDataSourceImpl reads EventBusHolder.initialized for isEnabled and calls the
        // holder for reload, so only that source needs it set up here.
        if (cfg.getDataSource() instanceof GalleryDataSourceImpl) {
            EventBusHolder.getInstance().init(context);
        }
    }

    /**
     * Every open method passes its arguments unchanged to the matching activity's launch method.
     */
    public static void openCollage(Activity activity, int requestCode, CollageParams params) {
        CollageActivity.launch(activity, requestCode, params);
    }

    public static void openEditor(Activity activity, int requestCode, EditorParams params) {
        PhotoEditorActivity.launch(activity, requestCode, params);
    }

    public static void openFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        FreestyleActivity.launch(activity, requestCode, params);
    }

    public static void openMultiFit(Activity activity, int requestCode, MultiFitParams params) {
        MultiFitActivity.launch(activity, requestCode, params);
    }

    public static void openPhotoSelect(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        PhotoSelectActivity.launch(activity, requestCode, callback, params);
    }

    public static void openStitch(Activity activity, int requestCode, StitchParams params) {
        StitchActivity.launch(activity, requestCode, params);
    }
}
