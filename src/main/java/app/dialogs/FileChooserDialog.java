/*
 * Offers restoring, deleting or picking a bookmarks-and-history backup in a centred AlertDialog.
 * The constructor fixes one of two modes. In picker mode, for apps targeting and running on
 * Android 13 or later, a select button opens the system document picker. Otherwise a backup file
 * is looked up on the IO executor and the result is posted back to the main thread, where the info
 * row shows its name and a restore button. The restore button hands the found file to the
 * listener, and delete removes the backup in the background and reports the outcome with a toast.
 * Callers register and unregister theme updates themselves through registerEventBus and
 * unregisterEventBus.
 */
package app.dialogs;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.download3.ActivityTask;
import app.fileutils.FileUtil;
import app.concurrent.ThreadPools;
import util.AppContext;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;
import theme.ThemeManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileChooserDialog implements View.OnClickListener, ThemeManager.OnThemeChangeListener {
    private final Activity activity;
    private AlertDialog dialog;
    private OnFileSelectedListener listener;
    private View contentView;
    private File backupFile;
    private boolean useSafPicker = false;
    private View backupInfoLayout;
    private TextView backupInfoText;

    public FileChooserDialog(Activity activity) {
        this.activity = activity;
        // Apps targeting Android 13+ on Android 13+ pick the backup through the document picker
        useSafPicker = AppContext.getInstance().getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        // useSafPicker must already be set here, because createView reads it to decide which
        // buttons to show.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView());
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogOfCenter);
            // Initial background comes from BrowserDialogs; later theme changes switch between the
            // night and day drawables in applyDialogTheme.
            window.setBackgroundDrawableResource(BrowserDialogs.getThemeIconRes());
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    private void applyDialogTheme() {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.ic_cio_night : R.drawable.ic_cio);
            }
        }
        ThemeManager.getInstance().applyViewTheme(contentView);
    }

    @SuppressLint("InflateParams")
    private View createView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_restore, null);
        TextView cancelView = contentView.findViewById(R.id.dialog_restore_cancel);
        BrowserUtils2.setDimTextStyle(cancelView);
        TextView deleteButton = contentView.findViewById(R.id.dialog_restore_clear);
        BrowserUtils2.setBrightTextStyle(deleteButton);
        deleteButton.setOnClickListener(this);
        // Picker mode shows the select button and add icon and hides cancel. The add icon's click
        // only dismisses the dialog, as cancel does in the other mode.
        if (useSafPicker) {
            TextView selectButton = contentView.findViewById(R.id.dialog_restore_select);
            BrowserUtils2.setAccentTextStyle(selectButton);
            AppCompatImageView restoreIcon = contentView.findViewById(R.id.dialog_restore_add);
            selectButton.setVisibility(View.VISIBLE);
            restoreIcon.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            selectButton.setOnClickListener(this);
            restoreIcon.setOnClickListener(this);
        } else {
            cancelView.setOnClickListener(this);
        }
        backupInfoLayout = contentView.findViewById(R.id.restore_backup_info_layout);
        // The restore button lives inside the info row, which updateBackupInfo makes visible only
        // when a backup file was found.
        View restoreButton = backupInfoLayout.findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(this);
        backupInfoText = contentView.findViewById(R.id.restore_backup_info);
        ThemeManager.getInstance().applyViewTheme(contentView);
        return contentView;
    }

    private void loadBackupFile() {
        // The file lookup runs on the IO executor; the result is posted back to the main thread
        // because updateBackupInfo touches views. Each ActivityTask carries its owner and a value
        // into handlePair.
        ThreadPools.getIoExecutor().execute(new ActivityTask<FileChooserDialog, Integer>(this, 0) {
            @Override
            public void handlePair(FileChooserDialog owner, Integer integer) {
                File file = FileUtil.getBackupFile();
                MainThreadExecutor.getInstance().post(new ActivityTask<FileChooserDialog, File>(owner, file) {
                    @Override
                    public void handlePair(FileChooserDialog owner, File file) {
                        owner.backupFile = file;
                        owner.updateBackupInfo();
                    }
                });
            }
        });
    }

    private void updateBackupInfo() {
        // In picker mode the info row is left untouched, whatever the lookup returned.
        if (useSafPicker) return;
        if (backupFile == null) {
            backupInfoLayout.setVisibility(View.GONE);
        } else {
            backupInfoLayout.setVisibility(View.VISIBLE);
            // The shown name is the fixed prefix plus the file's last-modified day as eight
            // digits, year then month then day, formatted in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String text = "Bookmarks&History_" + dateFormat.format(backupFile.lastModified());
            backupInfoText.setText(text);
        }
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void registerEventBus() {
        ThemeManager.getInstance().addListener(this);
    }

    public void updateWindowWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is set to 90% of the screen width. show calls this after dialog.show(), so
            // the value is applied to the displayed window.
            attributes.width = ScreenUtils.getScaledWidth(activity, 0.9F);
            window.setAttributes(attributes);
        }
    }

    public void setListener(FileChooserDialog.OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Repeat calls while visible do nothing; each real show reloads the backup info, so a
        // deleted or new backup is reflected.
        if (isShowing()) return;
        loadBackupFile();
        dialog.show();
        updateWindowWidth();
    }

    public void unregisterEventBus() {
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_restore_cancel || id == R.id.dialog_restore_add) {
            dismissDialog();
        } else if (id == R.id.dialog_restore_clear) {
            // Deletion runs in the background and the toast appears later on the main thread; the
            // dialog is dismissed at once without waiting for the result.
            ThreadPools.getIoExecutor().execute(new ActivityTask<FileChooserDialog, Integer>(this, 0) {
                @Override
                public void handlePair(FileChooserDialog owner, Integer integer) {
                    boolean deleteSucceeded = FileUtil.deleteBackup();
                    MainThreadExecutor.getInstance().post(new ActivityTask<FileChooserDialog, Boolean>(owner, deleteSucceeded) {
                        @Override
                        public void handlePair(FileChooserDialog owner, Boolean deleteSucceeded) {
                            ToastUtils.showToast(owner.activity, deleteSucceeded ? R.string.delete_success : R.string.delete_fail);
                        }
                    });
                }
            });
            dismissDialog();
        } else if (id == R.id.dialog_restore_select) {
            // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams, and
            // setType filters them by MIME type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/x-subrip");
            // EXTRA_INITIAL_URI exists only from API 26, so older devices open the picker at its
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String initialUriString = "content://com.android.externalstorage.documents/document/primary:Download";
                if (backupFile != null) {
                    String defaultUriString = "/WebBrowser/Backup/" + AppContext.getInstance().getContext().getPackageName();
                    // Uri.encode escapes the slashes, so the backup path becomes part of the
                    // document id after the Download folder rather than extra URI segments.
                    initialUriString += Uri.encode(defaultUriString);
                }
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(initialUriString));
            }
            // The chosen document comes back through the activity's onActivityResult with request
            // code 666; this dialog does not handle it.
            activity.startActivityForResult(intent, 666);
            dismissDialog();
        } else if (id == R.id.restore_button) {
            if (listener != null) {
                // In file mode this is the file found by loadBackupFile, because the button is
                // only visible when that file is non-null.
                listener.onFileSelected(backupFile);
            }
            dismissDialog();
        }
    }

    @Override
    public void onThemeChanged() {
        applyDialogTheme();
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }
}
