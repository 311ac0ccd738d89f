package dialog;

import app.filedialog.PathSource;

/**
 * One entry of a FileCleanDialog: the file to delete plus the object it stands for.
 */
public interface SelectItem<T extends PathSource> extends PathSource {

    Object getData();

    boolean isChecked();

    void setChecked(boolean checked);
}
