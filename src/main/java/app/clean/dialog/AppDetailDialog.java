/*
 * Shows bottom-anchored detail dialogs for a scanned item: createAppItemView fills the detail
 * layout with name, formatted size, date and path, and picks an open-file row or an action row by
 * item type. showAppDialog displays the given item directly, while showFileDialog first builds a
 * copy whose date comes from the file on disk when it exists. In both, confirming closes the
 * dialogs and may report a selection change to the caller's listener, and other dialog actions are
 * passed to the activity.
 */
package app.clean.dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SelectBox;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.filetools.FileUtils;
import app.filetools.IconLoader;
import app.filetools.StorageUtils;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogstyle.DialogStyle;
import app.dialogstyle.DialogStyleImpl;
import app.util.DialogUtil;
import app.util.FileOpener;
import windowing.ActionListener;
import app.util.DateFormatter;

import java.io.File;

public class AppDetailDialog {
    /**
     * Delegates to CommonBaseDialog.dismissAll rather than holding a reference to the dialog this
     * class opened.
     */
    public static void dismissDialog() {
        CommonBaseDialog.dismissAll();
    }

    private static View createAppItemView(BaseActivity activity, final AppInfo appInfo) {
        View view = activity.getLayoutInflater().inflate(LayoutRes.lite_app_detail, null);
        TextView appName = view.findViewById(IdRes.appName);
        TextView appSize = view.findViewById(IdRes.appSize);
        TextView appDate = view.findViewById(IdRes.appDate);
        TextView appPath = view.findViewById(IdRes.appPath);

        appName.setText(appInfo.getName());
        appSize.setText(StorageUtils.formatSize(appInfo.getSize()));
        appDate.setText(DateFormatter.formatDate(appInfo.getDate(), null));
        appPath.setText(appInfo.getPath());
        // Type 3 gets the open-file row, whose thumbnail button opens the file; every other type
        // gets the action row and no thumbnail is loaded.
        if (appInfo.getType() == 3) {
            view.findViewById(IdRes.openFileLayout).setVisibility(View.VISIBLE);
            view.findViewById(IdRes.appActionLayout).setVisibility(View.GONE);
            View fileHint = view.findViewById(IdRes.fileHint);
            ImageView openFileButton = view.findViewById(IdRes.openFileButton);
            openFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens whatever AppInfo was passed in, which is the copy when called from
                    // showFileDialog.
                    FileUtils.openFile(activity, appInfo);
                }
            });
            IconLoader.loadThumbnail(openFileButton, appInfo.getPath(), DrawableRes.placeholder);
        } else {
            view.findViewById(IdRes.openFileLayout).setVisibility(View.GONE);
            view.findViewById(IdRes.appActionLayout).setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static void showAppDialog(BaseActivity activity, final AppInfo appInfo, final SelectBox.OnSelectChangedListener selectBoxListener) {
        // A null item shows nothing, and no callback ever fires.
        if (appInfo != null) {
            DialogStyle style = new DialogStyleImpl(activity);
            DialogBuilder builder = DialogFactory.buildStyledDialog(activity, style.setDarkMode(true));
            builder.contentView = createAppItemView(activity, appInfo);
            FileOpener.setContent(builder.contentView);
            builder.positiveText = activity.getResources().getString(StringRes.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDetailDialog.dismissDialog();
                    // Only an unchecked item triggers the listener, with a null first argument and
                    // both flags true; a checked item or a null listener just closes the dialog.
                    if (!appInfo.isChecked() && selectBoxListener != null) {
                        selectBoxListener.onSelectChanged(null, true, true);
                    }
                }
            };
            // The dialog sits at the bottom, can always be dismissed, and forwards every action
            // code to the activity's onDialogAction.
            DialogUtil.showDialog(activity, builder, null, Gravity.BOTTOM, new ActionListener() {
                @Override
                public boolean canDismiss() {
                    return true;
                }

                @Override
                public void onAction(int action) {
                    activity.onDialogAction(action);
                }
            });
        }
    }

    public static void showFileDialog(BaseActivity activity, final AppInfo appInfo, final SelectBox.OnSelectChangedListener selectBoxListener) {
        if (appInfo != null) {
            // The copy carries name, size, path, date and type only; the confirm handler tests the
            // copy's checked state, not the original's.
            final AppInfo copy = new AppInfo();
            copy.setName(appInfo.getName());
            copy.setSize(appInfo.getSize());
            copy.setPath(appInfo.getPath());
            // The path must be non-null, since File rejects a null path with a
            // NullPointerException.
            File file = new File(appInfo.getPath());
            // A file still on disk shows its current last-modified time; a missing file falls back
            // to the stored date.
            if (file.exists()) {
                copy.setDate(file.lastModified());
            } else {
                copy.setDate(appInfo.getDate());
            }
            copy.setType(appInfo.getType());
            DialogStyle style = new DialogStyleImpl(activity);
            DialogBuilder builder = DialogFactory.buildStyledDialog(activity, style.setDarkMode(true));
            builder.contentView = createAppItemView(activity, copy);
            FileOpener.setContent(builder.contentView);
            builder.positiveText = activity.getResources().getString(StringRes.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDetailDialog.dismissDialog();
                    if (!copy.isChecked() && selectBoxListener != null) {
                        selectBoxListener.onSelectChanged(null, true, true);
                    }
                }
            };
            DialogUtil.showDialog(activity, builder, null, Gravity.BOTTOM, new ActionListener() {
                @Override
                public boolean canDismiss() {
                    return true;
                }

                @Override
                public void onAction(int action) {
                    activity.onDialogAction(action);
                }
            });
        }
    }
}
