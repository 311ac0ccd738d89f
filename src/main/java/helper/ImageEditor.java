package helper;

import android.app.Activity;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Opens one photo in the photo editor on one of its tools (mode 1: the cut-out tool).
 */
public class ImageEditor {

    public static void openEditor(Activity activity, String path, int mode, int requestCode) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        image.setDataPath(path);
        PhotoEditorActivity.launch(activity, requestCode, new EditorParams().setImageEntity(image)
                .setOpenFunctionName(mode == 1 ? "cutout" : null));
    }
}
