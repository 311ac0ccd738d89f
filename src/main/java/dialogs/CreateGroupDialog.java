/*
 * Asks for a new album name, builds the folder path for it on internal storage or, when offered,
 * on a second storage volume, and hands that path to a CreateGroupCallback. Typed text is screened
 * twice: an input filter drops characters that TextFormats reports as invalid, and a text watcher
 * trims input that goes past 120 characters. The OK button rejects names that are empty or start
 * with a dot, and paths that AlbumHelper already reports as albums. Otherwise it passes the path
 * to the callback and leaves closing to it. The soft keyboard is shown shortly after the dialog
 * appears and hidden whenever it is dismissed.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.album.AlbumHelper;

import ui.callback.CreateGroupCallback;

import com.prisario.gallery.module.theme.view.ColorImageView;

import common.FolderUtils;
import app.gallery.ui.StoragePaths;
import app.gallery.ui.TextFormats;
import app.gallery.ui.ViewStyleHelper;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import app.theme.ThemeColors;

import app.storage.StoragePermission;

import theme.Theme;
import theme.ThemeManager;

import ui.BaseDialog;

import util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import java.io.File;
import java.util.List;

public class CreateGroupDialog extends BaseDialog implements View.OnClickListener {
    private final CreateGroupCallback callback;
    private EditText nameInput;
    /**
     * True while internal storage is chosen; the OK handler then builds the path with FolderUtils
     * instead of externalPath.
     */
    private boolean useDefaultDirectory = true;
    /**
     * Root of the second storage volume; set only when the storage chooser is shown.
     */
    private String externalPath;
    private ColorImageView primaryOption;
    private ColorImageView secondaryOption;

    public CreateGroupDialog(Context context, CreateGroupCallback callback) {
        super(context);
        this.callback = callback;
    }

    // Rejects typed text that contains characters not allowed in a folder name
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
        String invalidChar = TextFormats.getInvalidChars(source.toString());
        // A null or empty result means every character is allowed, and returning null tells the
        // framework to keep the insertion unchanged.
        if (invalidChar == null || "".equals(invalidChar)) {
            return null;
        }
        ToastUtils.showToast(context, String.format(context.getString(StringIds.name_invalid_char), invalidChar));
        // An empty replacement drops the whole inserted text, so a paste that contains a single
        // bad character adds nothing.
        return "";
    }

    private void hideKeyboard(DialogInterface dialog) {
        KeyboardUtils.hide(nameInput, context);
    }

    private void showKeyboard() {
        KeyboardUtils.show(nameInput, context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_create_group, null);
        ViewStyleHelper.applyStyle(contentView);
        View positionContainer = contentView.findViewById(IdRes.storage_position_layout);
        List<String> roots = FileUtils.getStorageRoots(context);
        // The storage chooser appears only with at least two storage roots and, from Android 11
        // on, all-files access. Otherwise the row is hidden and useDefaultDirectory stays true, so
        // the second root is never used.
        if (roots.size() >= 2 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || StoragePermission.hasAllFilesAccess())) {
            externalPath = roots.get(1);
            FileUtils.StorageInfo internalInfo = FileUtils.getStorageInfo(roots.get(0));
            FileUtils.StorageInfo externalInfo = FileUtils.getStorageInfo(roots.get(1));
            // Click listeners for the two storage rows are set only in this branch, so the option
            // icons are non-null whenever their cases in onClick run.
            positionContainer.findViewById(IdRes.internal_storage_layout).setOnClickListener(this);
            positionContainer.findViewById(IdRes.external_storage_layout).setOnClickListener(this);
            TextView internalSize = positionContainer.findViewById(IdRes.internal_storage_text);
            primaryOption = positionContainer.findViewById(IdRes.internal_storage_check);
            internalSize.setText(context.getString(StringIds.internal_storage_size, Formatter.formatFileSize(context, internalInfo.size)));
            primaryOption.setSelected(true);
            primaryOption.setColorEnabled(true);
            TextView externalSize = positionContainer.findViewById(IdRes.external_storage_text);
            secondaryOption = positionContainer.findViewById(IdRes.external_storage_check);
            secondaryOption.setColorEnabled(false);
            externalSize.setText(context.getString(StringIds.external_storage_size, Formatter.formatFileSize(context, externalInfo.size)));
        } else {
            positionContainer.setVisibility(View.GONE);
        }
        nameInput = contentView.findViewById(IdRes.dialog_edit);
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            nameInput.setHighlightColor(nameInput.getResources().getColor(ColorRes.highlight_dark));
        } else {
            nameInput.setHighlightColor(nameInput.getResources().getColor(ColorRes.highlight_light));
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                this.lastText = text;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int selectionStart = nameInput.getSelectionStart();
                int selectionEnd = nameInput.getSelectionEnd();
                // The length filter lets at most 121 characters through, so reaching 121 triggers
                // this block. It removes the character just before the cursor, which gives back
                // 120, and moves the cursor to the end. The selectionStart check keeps the delete
                // start from going below zero.
                if (this.lastText.length() > 120 && selectionStart != 0) {
                    ToastUtils.showToast(context, context.getString(StringIds.name_too_long, 120));
                    editable.delete(selectionStart - 1, selectionEnd);
                    nameInput.setText(editable);
                    nameInput.setSelection(editable.length());
                }
            }
        });
        // Filters run in array order, so the 121-character cap applies before the
        // invalid-character check.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), CreateGroupDialog.this::filterInput});
        callback.bindInput(nameInput);
        contentView.findViewById(IdRes.dialog_ok).setOnClickListener(this);
        contentView.findViewById(IdRes.dialog_cancel).setOnClickListener(this);
        // Hides the keyboard on every dismissal, whichever path closes the dialog.
        setOnDismissListener(dialog -> CreateGroupDialog.this.hideKeyboard(dialog));
        return contentView;
    }

    /**
     * Themes that are ThemeColors choose their own gravity; any other theme keeps the base
     * dialog's gravity.
     */
    @Override
    protected int getGravity() {
        Theme theme = ThemeManager.getInstance().getTheme();
        if (theme instanceof ThemeColors) {
            return ((ThemeColors) theme).getFooterGravity();
        }
        return super.getGravity();
    }

    @Override
    public void onClick(View view) {
        String path;
        int id = view.getId();
        if (id == IdRes.dialog_ok) {
            // With no callback, OK does nothing and the dialog stays open.
            if (callback != null) {
                String input = nameInput.getText().toString();
                if (input.startsWith(".")) {
                    ToastUtils.showToast(context, StringIds.name_starts_with_dot);
                    return;
                } else if (TextUtils.isEmpty(input.trim())) {
                    ToastUtils.showToast(context, StringIds.name_empty);
                    return;
                } else {
                    if (useDefaultDirectory) {
                        path = FolderUtils.getFolderFile(input).getAbsolutePath();
                    } else {
                        // The second-volume path is the root, then the album relative path, then a
                        // separator and the name. For example, a root /storage/X, a relative path
                        // /Pictures and the name Trip give /storage/X/Pictures/Trip.
                        path = externalPath + StoragePaths.getAlbumRelativePath() + File.separator + input;
                    }
                    if (AlbumHelper.existsAlbumPath(path)) {
                        ToastUtils.showToast(context, StringIds.album_exists);
                    } else {
                        // The dialog does not dismiss itself here; the callback receives it and
                        // decides.
                        callback.onInputSubmitted(this, path);
                    }
                    return;
                }
            }
            return;
        } else if (id == IdRes.dialog_cancel) {
            // Any exception from dismiss is swallowed, so cancel never throws.
            try {
                dismiss();
                return;
            } catch (Exception ignored) {
                return;
            }
        } else if (id == IdRes.internal_storage_layout) {
            primaryOption.setSelected(true);
            primaryOption.setColorEnabled(true);
            secondaryOption.setSelected(false);
            secondaryOption.setColorEnabled(false);
            useDefaultDirectory = true;
            return;
        } else if (id != IdRes.external_storage_layout) {
            return;
        } else {
            primaryOption.setSelected(false);
            primaryOption.setColorEnabled(false);
            secondaryOption.setSelected(true);
            secondaryOption.setColorEnabled(true);
            useDefaultDirectory = false;
            return;
        }
    }

    @Override
    public void show() {
        super.show();
        if (nameInput != null) {
            // Requests the keyboard 150 ms after showing, and only once nameInput exists, that is,
            // after createContentView has run.
            nameInput.postDelayed(() -> CreateGroupDialog.this.showKeyboard(), 150);
        }
    }

    @Override
    protected boolean isSoftInputAdjust() {
        return true;
    }
}
