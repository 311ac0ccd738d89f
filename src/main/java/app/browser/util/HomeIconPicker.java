/*
 * Runs a two-step flow for a custom home icon. pickHomeIcon opens an image picker with request
 * code 199. On 199, handleIconResult checks that the picked image resolves to a path. It then
 * starts HomeIconCropActivity, asking it to write a PNG to a new file under HomeIcon/. On 198 with
 * RESULT_OK, the path is handed to the tab panel presenter when the activity is a MainActivity.
 * The output path is kept in the static cropOutputPath between the two results.
 */
package app.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;

import java.io.File;
import util.FileUtils;
import util.ToastUtils;
import com.prisario.browser.R;

public class HomeIconPicker {

    /**
     * Static so it survives from starting the crop until its result arrives. Each pick overwrites
     * it, and its value is lost if the process dies.
     */
    public static String cropOutputPath;

    public static void handleIconResult(AppCompatActivity activity, int requestCode,
                                        int resultCode, Intent intent) {
        // 198: result of the crop screen, 199: result of the image picker
        if (requestCode == 198) {
            if (resultCode == Activity.RESULT_OK) {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getTabPanel().getPresenter().setIconPath(cropOutputPath);
                }
            }
        } else if (requestCode == 199) {
            // A null intent ends the flow before any file or directory is touched.
            if (intent == null) {
                return;
            }
            Uri pickImageUri = intent.getData();
            // The resolved path only decides whether to go on; the crop activity gets the original
            // URI through setData.
            String path = BrowserUtils.getFilePathFromUri(activity, pickImageUri);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showToast(activity, R.string.string7f1209d2);
                return;
            }
            Bundle bundle = new Bundle();
            // Named after the current time in milliseconds, so each pick writes a new file.
            cropOutputPath = FileUtils.getAppDir() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File dir = new File(FileUtils.getAppDir() + "HomeIcon/");
            // If the directory can't be created, the flow stops silently, and cropOutputPath still
            // points into it.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropOutputPath)));
            Intent toCropIntent = new Intent(activity, HomeIconCropActivity.class);
            toCropIntent.putExtras(bundle);
            toCropIntent.setData(intent.getData());
            activity.startActivityForResult(toCropIntent, 198);
        }
    }

    public static void pickHomeIcon(AppCompatActivity activity) {
        BrowserUtils.pickImage(activity, 199);
    }
}
