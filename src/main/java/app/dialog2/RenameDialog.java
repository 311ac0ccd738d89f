/*
 * A dialog that renames a media file within its own folder. The edit field starts with the current
 * name without its extension. On confirm, the new path is built from the folder, the typed name
 * and the old extension. newInstance stores the item in the arguments under "data", and
 * onViewCreated reads it back before anything uses it. The rename is delegated to
 * HiddenMediaManager.renameItem, while a blank name or a path that already exists gets a toast
 * instead.
 */
package app.dialog2;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.hidemedia.HiddenMediaManager;
import app.music.util.EditTextUtil;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.resources.StringRes;
import app.theme.apply.ThemeKeys;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;

import java.io.File;

import theme.ThemeManager;
import util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;

public class RenameDialog extends BaseDialogFragment implements View.OnClickListener {
     private MediaItem mediaItem;
     private EditText nameEditText;

     public static RenameDialog newInstance(MediaItem item) {
          RenameDialog dialog = new RenameDialog();
          Bundle args = new Bundle();
          args.putParcelable("data", item);
          dialog.setArguments(args);
          return dialog;
     }

     @Override
     protected int getSoftInputMode() {
          return 37;
     }

     @Override
     public void onClick(View v) {
          int id = v.getId();
          if (id == ViewIds.dialogConfirm) {
               String path = mediaItem.getPath();
               String dir = new File(path).getParent();
               String oldName = FileUtils.getNameWithoutExtension(path);
               // ext is appended directly after the new name with nothing added between them. With
               // dir "/m" and ext ".mp4", typing "c" gives "/m/c.mp4".
               String ext = FileUtils.getExtension(path, true);
               // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
               String newName = nameEditText.getText().toString().trim();
               if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, StringRes.nameEmpty);
               } else {
                    String newPath = dir + File.separator + newName + ext;
                    // An existing target path is refused before any rename, so no file is
                    // overwritten.
                    if (new File(newPath).exists()) {
                         ToastUtils.showToast(activity, StringRes.nameExists);
                    } else if (oldName.equals(newName)) {
                         KeyboardUtils.hideKeyboard(nameEditText, activity);
                         ToastUtils.showToast(activity, StringRes.nameUnchanged);
                         dismiss();
                    } else {
                         // The keyboard is hidden before the dialog closes.
                         KeyboardUtils.hideKeyboard(nameEditText, activity);
                         HiddenMediaManager.renameItem(activity, mediaItem, newPath, false);
                         dismiss();
                    }
               }
          } else if (id == ViewIds.dialogCancel) {
               dismiss();
          }
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // Inflated without a parent, so the layout is not attached to the container here.
          return inflater.inflate(LayoutRes.renameDialogLayout, null);
     }

     @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
          // mediaItem is read before super.onViewCreated runs, so both the base setup and the code
          // below find it set.
          mediaItem = getArguments().getParcelable("data");
          super.onViewCreated(view, savedInstanceState);
          nameEditText = view.findViewById(ViewIds.dialogEditText);
          ThemeManager.getInstance().registerTag(nameEditText, ThemeKeys.DIALOG_EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
          EditTextUtil.setCursorColor(nameEditText, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
          Drawable bg = activity.getResources().getDrawable(DrawableRes.editBackground);
          // The edit background is tinted by multiplying its colours with the theme accent.
          LightingColorFilter filter = new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1);
          bg.setColorFilter(filter);
          nameEditText.setBackgroundDrawable(bg);
          nameEditText.setText(FileUtils.getNameWithoutExtension(mediaItem.getPath()));
          EditTextUtil.setCursorColor(nameEditText, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
          // The whole pre-filled name is selected on focus, so typing replaces it.
          nameEditText.setSelectAllOnFocus(true);
          KeyboardUtils.showKeyboard(nameEditText, activity);
          view.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
          view.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
     }
}
