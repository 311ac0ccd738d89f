/*
 * Asks the user for the output file name of a cut video and hands back the full target path. When
 * the content view is built with an entity, it takes the extension from the entity's data path
 * (falling back to ".mp4") and proposes "Cut_<base name>", adding a numeric suffix while that name
 * already exists. Typed text passes a 121-character length filter and a filter that rejects
 * invalid characters. Confirm checks the name, dismisses, and passes
 * GalleryPaths.getTargetPath(entity, name + suffix) to the listener. The keyboard is shown after
 * show() and hidden on dismiss.
 */
package app.video;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.gallery.ui.GalleryPaths;
import app.gallery.ui.TextFormats;

import res.Colors;
import app.res.Ids;
import res.Layouts;
import res.Strings;

import theme.ThemeManager;

import app.util.FileTools;
import app.util.SoftKeyboard;
import util.ToastUtils;

import com.prisario.gallery.entity.ImageEntity;

import ui.BaseDialog;

import java.io.File;

public class FileNameDialog extends BaseDialog implements View.OnClickListener {
    private final ImageEntity entity;
    private NameConfirmedListener listener;
    private EditText nameEdit;
    /**
     * Appended directly to the typed name for both the existence check and the delivered path;
     * stays "" until createContentView runs with a non-null entity.
     */
    private String suffix = "";

    public interface NameConfirmedListener {
        void onConfirm(String path);
    }

    public FileNameDialog(Context context, ImageEntity imageEntity, NameConfirmedListener nameConfirmedListener) {
        super(context);
        this.entity = imageEntity;
        this.listener = nameConfirmedListener;
    }

    /**
     * Builds the same path that confirm delivers, so the check and the result refer to the same
     * file.
     */
    private boolean fileExists(ImageEntity imageEntity, String name) {
        return new File(GalleryPaths.getTargetPath(imageEntity, name + this.suffix)).exists();
    }

    /**
     * Checks only the inserted text, not the existing field content. Per the InputFilter contract,
     * returning null keeps the input as typed and returning "" drops the whole inserted chunk, so
     * one bad character rejects the entire paste; the toast lists the offending characters.
     */
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String invalidChars = TextFormats.getInvalidChars(source.toString());
        if (invalidChars == null || "".equals(invalidChars)) {
            return null;
        }
        ToastUtils.showText(this.context, String.format(this.context.getString(Strings.invalid_chars), invalidChars));
        return "";
    }

    /**
     * Used by the dismiss listener so the keyboard closes together with the dialog; the dialog
     * argument is not needed.
     */
    private void hideKeyboard(DialogInterface dialogInterface) {
        SoftKeyboard.hide(this.nameEdit, this.context);
    }

    private void showKeyboard() {
        SoftKeyboard.show(this.nameEdit, this.context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(Layouts.dialog_file_name, null);
        this.nameEdit = view.findViewById(Ids.name_edit);
        // The selection highlight colour follows the current theme's dark or light mode.
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            EditText editText = this.nameEdit;
            editText.setHighlightColor(editText.getResources().getColor(Colors.highlight_dark));
        } else {
            EditText editText = this.nameEdit;
            editText.setHighlightColor(editText.getResources().getColor(Colors.highlight_light));
        }
        this.nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return FileNameDialog.this.filterInput(source, start, end, dest, dstart, dend);
            }
        }});
        view.findViewById(Ids.cancel).setOnClickListener(this);
        view.findViewById(Ids.confirm).setOnClickListener(this);
        // Without an entity the field starts empty and suffix stays empty.
        if (this.entity != null) {
            String baseName = FileTools.getNameWithoutExtension(this.entity.getDataPath());
            this.suffix = FileTools.getExtension(this.entity.getDataPath(), true);
            // A source path with no extension still yields a named output, using ".mp4".
            if (TextUtils.isEmpty(this.suffix)) {
                this.suffix = ".mp4";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Cut_");
            sb.append(baseName);
            String name = sb.toString();
            // Append a counter until no file with that name exists
            int i = 1;
            // Example: if "Cut_clip" and "Cut_clip_1" exist, the loop tries both and stops at
            // "Cut_clip_2". When i reaches 1000 the loop stops without checking the last
            // candidate, so the proposal can still exist; the confirm check then reports it.
            while (true) {
                if (i >= 1000) {
                    break;
                } else if (!this.fileExists(this.entity, name)) {
                    break;
                } else {
                    StringBuilder next = new StringBuilder();
                    next.append("Cut_");
                    next.append(baseName);
                    next.append("_");
                    next.append(i);
                    name = next.toString();
                    i++;
                }
            }
            this.nameEdit.setText(name);
            // Selecting the whole proposal on focus lets typing replace it in one go.
            this.nameEdit.setSelectAllOnFocus(true);
            SoftKeyboard.show(this.nameEdit, this.context);
        }
        view.findViewById(Ids.confirm).setOnClickListener(this);
        view.findViewById(Ids.cancel).setOnClickListener(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FileNameDialog.this.hideKeyboard(dialogInterface);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.cancel) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        } else if (id == Ids.confirm) {
            String name = this.nameEdit.getText().toString();
            // Checks run in order: leading dot, then empty, then existing file. An empty name
            // fails only the second check, because "" does not start with ".".
            if (name.startsWith(".")) {
                ToastUtils.show(this.context, Strings.name_starts_with_dot);
            } else if (TextUtils.isEmpty(name)) {
                ToastUtils.show(this.context, Strings.name_empty);
            } else if (fileExists(this.entity, name)) {
                ToastUtils.show(this.context, Strings.file_exists);
            } else {
                // Dismisses before calling back so the listener runs with the dialog already
                // closed; a failure to dismiss is ignored and the callback still runs.
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
                NameConfirmedListener nameConfirmedListener = this.listener;
                if (nameConfirmedListener != null) {
                    nameConfirmedListener.onConfirm(GalleryPaths.getTargetPath(this.entity, name + this.suffix));
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // nameEdit is null if the content view has not been created yet; in that case no keyboard
        // request is made.
        if (this.nameEdit != null) {
            // The 150 ms delay puts the keyboard request after the dialog window has been shown.
            this.nameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileNameDialog.this.showKeyboard();
                }
            }, 150);
        }
    }

    @Override
    protected boolean isSoftInputAdjust() {
        return true;
    }
}
