package listener;

import android.content.Context;

import app.filedialog.PathSource;
import dialog.SelectItem;

public interface SelectListener {

    void onChanged(Context context, SelectItem<? extends PathSource> item, boolean checked);

    void onClicked(Context context, SelectItem<? extends PathSource> item);
}
