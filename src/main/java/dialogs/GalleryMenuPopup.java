/*
 * Confirmation dialog for an action on a list of images. Its message picks one of four strings, by
 * whether the selection counts as editable and whether there is more than one image. Confirm
 * dismisses and then forwards the clicked confirm view to the caller's click listener. Cancel only
 * dismisses. The dialog's gravity comes from the current theme when that theme provides one.
 */
package dialogs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.AppFlags;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.storage.StoragePermission;
import app.theme.ThemeColors;

import com.prisario.gallery.entity.ImageEntity;

import theme.Theme;
import theme.ThemeManager;

import ui.BaseDialog;

import java.util.List;

public class GalleryMenuPopup extends BaseDialog {
    private final View.OnClickListener listener;
    private final int count;
    private final boolean editable;

    public GalleryMenuPopup(Context context, List<ImageEntity> imageEntities, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // imageEntities must not be null here, because size() is called before checkEditable runs
        // its own null check.
        count = imageEntities.size();
        editable = checkEditable(imageEntities);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(StringIds.dialog_confirm_count, null);
        ViewStyleHelper.applyStyle(contentView);
        // True only for two or more images. For example, count 3 picks the "many" strings and
        // count 1 picks the "one" strings.
        boolean scanned = count > 1;
        TextView titleView = contentView.findViewById(IdRes.dialog_message);
        if (editable) {
            titleView.setText(context.getString(scanned ? StringIds2.message_editable_many : StringIds2.message_editable_one, count));
        } else {
            titleView.setText(context.getString(scanned ? StringIds2.message_many : StringIds2.message_one, count));
        }
        contentView.findViewById(IdRes.dialog_confirm).setOnClickListener(view -> onConfirmClick(view));
        contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(view -> onCancelClick(view));
        return contentView;
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public boolean checkEditable(List<ImageEntity> imageEntities) {
        // On Android 11 or later without storage permission, the answer is true whatever the list
        // holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.isGranted()) {
            return true;
        }
        // A timeoutSeconds of 0 also makes the answer true.
        if (AppFlags.timeoutSeconds == 0) {
            return true;
        }
        if (imageEntities == null || imageEntities.isEmpty()) {
            return false;
        }
        // Only the first entity decides. It must be trashed or clean for the answer to be true.
        ImageEntity entity = imageEntities.get(0);
        if (entity.isTrashed() || entity.isClean()) {
            return true;
        }
        return false;
    }

    @Override
    protected int getGravity() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // ThemeColors themes supply their own gravity. Other themes use the base dialog's gravity.
        if (theme instanceof ThemeColors) {
            return ((ThemeColors) theme).getSubtitleGravity();
        }
        return super.getGravity();
    }
}
