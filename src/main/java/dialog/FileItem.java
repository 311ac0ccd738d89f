/*
 * Wraps a scanned AppInfo as a SelectItem whose path, title and URI all come from it. The item
 * starts checked, so FileCleanDialog deletes it unless the user unchecks it.
 */
package dialog;

import android.net.Uri;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;

import app.filedialog.PathSource;

/**
 * SelectItem for one scanned file; it starts checked.
 */
public class FileItem implements SelectItem<PathSource> {

    private final AppInfo appInfo;
    private boolean checked = true;

    public FileItem(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public Object getData() {
        return appInfo;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Uri getUri(int requestCode) {
        // The request code is ignored; the result is always a file URI of the AppInfo's path.
        return Uri.fromFile(new File(appInfo.getPath()));
    }

    @Override
    public String getTitle() {
        return appInfo.getName();
    }

    @Override
    public String getPath() {
        return appInfo.getPath();
    }
}
