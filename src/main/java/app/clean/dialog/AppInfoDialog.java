/*
 * Shows a bottom dialog with an app's total size, a derived cache size and two rounded icons
 * loaded from the app's path; its Close button dismisses the dialogs and other actions go to the
 * activity.
 */
package app.clean.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.filetools.IconLoader;
import app.filetools.StorageUtils;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper.DialogBuilder;
import app.dialogstyle.DialogStyle;
import app.dialogstyle.DialogStyleImpl;
import app.util.DialogUtil;
import app.util.FileOpener;
import windowing.ActionListener;
import util.ScreenUtils;

public class AppInfoDialog {

    private static View createInfoView(Activity activity, AppInfo appInfo) {
        // A null item is replaced by an empty AppInfo so the layout still inflates and fills,
        // which is why showInfoDialog accepts null.
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        View view = activity.getLayoutInflater().inflate(LayoutRes.lite_app_info, null);
        TextView totalSize = view.findViewById(IdRes.totalSize);
        TextView cacheSize = view.findViewById(IdRes.cacheSize);
        totalSize.setText(StorageUtils.formatSize(appInfo.getSize()));
        // Cache size is not measured; it is shown as 22 percent of the total, so a total of
        // 1,000,000 bytes shows 220,000.
        cacheSize.setText(StorageUtils.formatSize((long) (appInfo.getSize() * 0.22f)));
        ImageView largeIcon = view.findViewById(IdRes.appIconLarge);
        ImageView smallIcon = view.findViewById(IdRes.appIconSmall);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        IconLoader.loadImageWithRadius(largeIcon, appInfo.getPath(), screenWidth, DrawableRes.defaultIcon);
        // The small icon is requested at 47 percent of screen width, truncated to int: a
        // 1080-pixel screen gives 507, against 1080 for the large icon.
        IconLoader.loadImageWithRadius(smallIcon, appInfo.getPath(), (int) (screenWidth * 0.47f), DrawableRes.defaultIcon);
        return view;
    }

    public static void showInfoDialog(final BaseActivity activity, AppInfo appInfo) {
        DialogStyle style = new DialogStyleImpl(activity);
        DialogBuilder builder = DialogFactory.buildStyledDialog(activity, style.setDarkMode(true));
        builder.contentView = createInfoView(activity, appInfo);
        FileOpener.setContent(builder.contentView);
        builder.positiveText = activity.getResources().getString(StringRes.close);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes through dismissAll rather than the DialogInterface passed in.
                CommonBaseDialog.dismissAll();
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
