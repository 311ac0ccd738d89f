package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system camera from the editor's photo grid; the photo comes back in onActivityResult
 * under the given request code.
 */
public class CameraLauncher {

    public static void start(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
