/*
 * Decides, for each gallery and player dialog, whether to show a DialogFragment or a plain dialog,
 * and builds the themed message dialogs used across the screens. Most show methods call
 * isVaultActive on every call: when it is true, a fragment is shown through the activity's support
 * FragmentManager, tagged with the fragment's class name, and otherwise a plain dialog is shown
 * directly. Every builder-based dialog starts from createBaseDialog, which applies the theme's
 * icon, title colour, divider colour and button colour. Callers then overwrite the title, message,
 * buttons or custom view and hand the builder to DialogHelper.show. A block of aliases near the
 * end forwards the names other screens use to these methods. The public static fields hold shared
 * style values, and the size helpers read the display metrics.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gallery.album.AlbumHelper;
import common.CommonStrings;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import res.DrawableCache;
import app.gallery.ui.ImageOperations;
import permission.PermissionManager;
import permission.PermissionType;
import permission.PermissionInfo;
import listener.DialogListener;
import app.photoeditor.dialog.ChoiceDialog2;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.theme.ThemeColors;
import subtitle.SubtitleListener;
import theme.Theme;
import theme.ThemeManager;
import util.AppContext;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import util.ToastUtils;
import app.video.FileNameDialog;
import app.video.VideoProgressDialog;
import app.video.ProgressView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.VaultBaseActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import ui.callback.GroupSelectionListener;
import ui.callback.PlaybackCallback;
import ui.callback.SelectionCallback;
import ui.callback.ToggleCallback;

import callbacks.CheckOption;
import callbacks.CollageChoice;
import callbacks.WallpaperChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Used only through static members; all state lives in the public static fields below, which are
 * mutable and shared by every caller.
 */
public class DetailDialog {

    /**
     * Gravity values for the list and grid styles; both start as Gravity.BOTTOM and, being
     * non-final, any caller can reassign them at runtime.
     */
    public static int listStyleCode = Gravity.BOTTOM;
    public static int gridStyleCode = Gravity.BOTTOM;
    /**
     * Drawable resource ids; accentColorRes and accentTextRes below copy these two values once,
     * when the class is initialised.
     */
    public static int darkTheme = DrawableRes.d3;
    public static int accentText = DrawableRes.e3;
    /**
     * On and off icon resource ids; getIconDrawable reads DrawableRes.k and DrawableRes.l directly
     * rather than these fields, so reassigning iconOn or iconOff does not change what it returns.
     */
    public static int iconOn = DrawableRes.k;
    public static int iconOff = DrawableRes.l;
    public static int titleColor = DrawableRes.A4;
    public static int hintColor = DrawableRes.B4;
    /**
     * createBaseDialog uses lightColor as the button colour on light themes, and showConfirmAction
     * uses it on every theme; darkColor, an opaque ARGB value, is the button colour
     * createBaseDialog gives every other theme.
     */
    public static int lightColor = Color.WHITE;
    public static int darkColor = 0xff131416;
    /**
     * Shared size and alpha values; an overlayAlpha of 128 is about half of the 0 to 255 alpha
     * range.
     */
    public static float textSize = 24f;
    public static int overlayAlpha = 128;
    // Window layout of every ui.BaseDialog / BaseDialogFragment: centred dialogs, bottom ones on
    // the bottom edge, 90% of the shorter screen side wide, at most 80% of the screen high.
    public static int defaultGravity = Gravity.CENTER;
    public static int bottomGravity = Gravity.BOTTOM;
    /**
     * Corner radius in dp; createBackground passes it through DensityUtils.dpToPx before building
     * the drawable, so changing it changes every background made there.
     */
    public static float cornerRadius = 12f;

    // Back and close icons of app.theme.ColorTheme: back (light / dark), close (light / dark).
    public static int iconOnRes = iconOn;
    /**
     * Java copies these primitive values at class initialisation, in declaration order, so
     * iconOnRes and iconOffRes equal iconOn and iconOff at that moment; assigning iconOn or
     * iconOff later leaves these copies unchanged.
     */
    public static int iconOffRes = iconOff;
    /**
     * Like the icon copies, these hold the values darkTheme and accentText had at initialisation
     * and do not follow later assignments.
     */
    public static int accentColorRes = darkTheme;
    public static int accentTextRes = accentText;

    /** A rounded dialog background of the given colour (BooleanChoiceDialog and the like). */
    public static Drawable createBackground(int color) {
        // The application Context from AppContext supplies the metrics for the dp conversion, so
        // this can be called without an activity.
        return DrawableUtils.createRoundedDrawable(DensityUtils.dpToPx(AppContext.getInstance().getApplication(), cornerRadius), color);
    }

    /** The text shown before the media permissions are asked for again. */
    public static String getRationale(BActivity activity) {
        // Read through the activity's resources, so the text follows that activity's current
        // locale.
        return activity.getString(com.prisario.browser.R.string.need_write_permission_desc);
    }

    /**
     * Returns exactly what getRationale returns.
     */
    public static String createRationale(BActivity activity) {
        return getRationale(activity);
    }

    /**
     * Always 0, so a caller that adds it as a margin gets no offset.
     */
    public static int getBottomMargin() {
        return 0;
    }

    /**
     * Takes 90% of the shorter display side, so the width is the same in portrait and landscape:
     * on a 1080 x 2340 display the minimum is 1080, and 1080 * 0.9 gives 972 px; the cast drops
     * any fraction.
     */
    public static int getWidth(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
    }

    /**
     * Uses the current height, so the limit changes with orientation: a display 2340 px tall gives
     * 1872 px, and the same device in landscape, 1080 px tall, gives 864 px.
     */
    public static int getMaxHeight(Context context) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8f);
    }
    /**
     * The activity class openVaultActivity starts; it is read at each call, so assigning another
     * class redirects later launches.
     */
    public static Class<? extends BActivity> defaultActivity = VaultBaseActivity.class;

    /// Shows the subtitle download dialog and returns it.
    public static SubtitleListener showSubtitleInfo(BActivity activity,
                                                     SubtitleRequest subtitleRequest,
                                                     SubtitleInfo subtitleInfo) {
        // The dialog is already visible when it is returned, and the caller reaches it only
        // through the SubtitleListener interface.
        SubtitleDownloadDialog dialog = new SubtitleDownloadDialog(activity, subtitleRequest, subtitleInfo);
        dialog.show();
        return dialog;
    }

    public static void showNumberPicker(BActivity activity, int initialValue) {
        // The fragment receives the initial value through its factory, and the plain
        // OptionChoiceDialog through its constructor; the tag is the fragment's class name, so
        // findFragmentByTag with that name finds the shown instance.
        if (isVaultActive()) {
            String tag = ColumnCountFragment.class.getName();
            ColumnCountFragment fragment = ColumnCountFragment.newInstance(initialValue);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            OptionChoiceDialog dialog = new OptionChoiceDialog(activity, initialValue);
            dialog.show();
        }
    }

    public static void showHolderDialog(BActivity activity,
                                        SelectionCallback holderListener,
                                        ChoiceDialog2.OptionListener optionListener) {
        // isVaultActive is not consulted here: every theme gets the same ChoiceDialog2, and the
        // holder listener is attached before show.
        ChoiceDialog2 dialog = new ChoiceDialog2(activity, optionListener);
        dialog.setListeners(holderListener);
        dialog.show();
    }

    /**
     * The same listener is handed to whichever dialog is chosen; only the fragment factory also
     * takes the activity.
     */
    public static void showSelectDialog(BActivity activity, OptionListDialog.OnOptionSelectedListener listener) {
        if (isVaultActive()) {
            String tag = OptionListFragment.class.getName();
            OptionListFragment fragment = OptionListFragment.newInstance(activity, listener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            OptionListDialog dialog = new OptionListDialog(activity, listener);
            dialog.show();
        }
    }

    /**
     * In the plain branch, IntervalDialog's panel stores the chosen minutes in VideoSettings
     * before it calls the listener.
     */
    public static void showIntervalDialog(BActivity activity, IntervalDialog.IntervalListener listener) {
        if (isVaultActive()) {
            String tag = ViewModeFragment.class.getName();
            ViewModeFragment fragment = ViewModeFragment.newInstance(activity, listener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            IntervalDialog dialog = new IntervalDialog(activity, listener);
            dialog.show();
        }
    }

    public static void showPlainDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = PlaceholderDialog.class.getName();
            PlaceholderDialog dialog = PlaceholderDialog.show(activity);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            PermissionSettingsDialog dialog = new PermissionSettingsDialog(activity);
            dialog.show();
        }
    }

    public static void showConfirmDialog(BActivity activity, View.OnClickListener resumeCallback) {
        // Always a fragment, whatever the theme, tagged with OptionDialog2's class name.
        OptionDialog2 dialog = OptionDialog2.newInstance(activity, resumeCallback);
        dialog.show(activity.getSupportFragmentManager(), OptionDialog2.class.getName());
    }

    /// Shows a message dialog whose positive button dismisses all dialogs once the permission is granted.
    public static void showStoragePermissionDialog(BaseActivity activity) {
        // Starts from the themed base builder, so the title and icon come from createBaseDialog;
        // the message and both button texts are overwritten below.
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        dialogBuilder.message = activity.getString(StringIds2.F7);

        dialogBuilder.positiveText = activity.getString(StringIds2.K7);
        // The permission is checked again when the button is tapped, not when the dialog is built,
        // so a grant made in between is seen: if it is granted every CommonBaseDialog is
        // dismissed, and otherwise a toast is shown.
        dialogBuilder.positiveListener = (dialog, which) -> {
            if (PermissionManager.getInstance().hasPermission(activity, PermissionType.fromCode(32))) {
                CommonBaseDialog.dismissAll();
            } else {
                ToastUtils.show(activity, StringIds2.L7);
            }
        };
        dialogBuilder.negativeText = activity.getString(StringIds2.Q);
        DialogHelper.show(activity, dialogBuilder);
    }

    public static void showOptionsDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = PanelFragment.class.getName();
            PanelFragment fragment = PanelFragment.newInstance(activity);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            StoragePermissionDialog dialog = new StoragePermissionDialog(activity);
            dialog.show();
        }
    }

    public static void showImageListDialog(BaseActivity activity,
                                           List<ImageEntity> imageEntities,
                                           BaseActivity.FinishCallback finishCallback,
                                           SelectionCallback[] holderListeners,
                                           GroupSelectionListener listener) {
        // Both branches take the album list from the static AlbumHelper.groupList as it stands at
        // call time, and only the plain popup receives holderListeners.
        if (isVaultActive()) {
            String tag = AlbumPickerDialog.class.getName();
            AlbumPickerDialog dialog = AlbumPickerDialog.newInstance(
                    activity, AlbumHelper.groupList, listener);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            AlbumPickerPopup dialog = new AlbumPickerPopup(activity, AlbumHelper.groupList, listener);
            dialog.setListeners(holderListeners);
            dialog.show();
        }
    }

    public static void showActionDialog(BaseActivity activity,
                                        SelectionCallback holderListener,
                                        View.OnClickListener resultListener) {
        if (isVaultActive()) {
            String tag = OptionDialog.class.getName();
            OptionDialog dialog = OptionDialog.show(activity, resultListener);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, resultListener);
            // Any exception from setListeners or show is swallowed, so a failure leaves no dialog
            // and gives the caller no error.
            try {
                dialog.setListeners(holderListener);
                dialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    public static void showConfirmAction(BActivity activity, View.OnClickListener resumeCallback) {
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        // Overrides several base settings: a different layout, a black title and the light button
        // colour on every theme; the icon is M4 even on dark themes, where createBaseDialog would
        // have picked j.
        dialogBuilder.layoutRes = StringIds.k0;
        dialogBuilder.titleColor = Color.BLACK;
        dialogBuilder.title = activity.getString(StringIds2.k6);
        dialogBuilder.icon = DrawableCache.getDrawable(activity, DrawableRes.M4);
        dialogBuilder.buttonColor = lightColor;
        dialogBuilder.touchOutside = true;
        // The callback receives a null view and runs before dismissAll, so it runs while the
        // dialogs are still open and must not depend on the clicked view.
        dialogBuilder.positiveListener = (dialog, which) -> {
            resumeCallback.onClick(null);
            CommonBaseDialog.dismissAll();
        };
        DialogHelper.show(activity, dialogBuilder);
    }

    public static void showFilterDialog(BaseActivity activity,
                                        SelectionCallback holderListener,
                                        PlaybackCallback playbackCallback) {
        if (isVaultActive()) {
            String fragmentTag = ChoiceDialog.class.getName();
            ChoiceDialog dialog = ChoiceDialog.newInstance(activity, playbackCallback);
            dialog.show(activity.getSupportFragmentManager(), fragmentTag);
        } else {
            // The holder listener reaches only the plain PlayerMenuDialog; the fragment receives
            // just the playback callback.
            PlayerMenuDialog dialog = new PlayerMenuDialog(activity, playbackCallback);
            dialog.setListeners(holderListener);
            dialog.show();
        }
    }

    /// Explains that the launcher keeps the app from adding home-screen shortcuts; the positive button opens the permission screen.
    public static void showPermissionDialog(BaseActivity activity, PermissionInfo permissionInfo,
                                            View.OnClickListener settingsCallback, DialogListener listener) {
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        dialogBuilder.title = activity.getString(StringIds2.shortcut_permission_title);
        dialogBuilder.message = activity.getString(StringIds2.shortcut_permission_message);
        dialogBuilder.positiveText = activity.getString(StringIds2.shortcut_permission_open);
        // Order on the positive button: this dialog is dismissed first, then the settings callback
        // runs with a null view, then the listener, if it is not null, is told about the
        // dismissal.
        dialogBuilder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            settingsCallback.onClick(null);
            if (listener != null) {
                listener.onDismiss();
            }
        };
        dialogBuilder.negativeText = activity.getString(StringIds2.Q);
        DialogHelper.show(activity, dialogBuilder);
    }

    public static void showConfirmMessage(BActivity activity, PermissionType permissionTag,
                                          View.OnClickListener resumeCallback, SelectionCallback holderListener) {
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        dialogBuilder.title = activity.getString(CommonStrings.c);
        dialogBuilder.message = activity.getString(StringIds2.xc);
        dialogBuilder.positiveText = activity.getString(CommonStrings.b);
        dialogBuilder.negativeText = activity.getString(StringIds2.Q);
        // Same flow as the positive button in showConfirmAction, but on the unmodified base layout
        // with its own title, message and button texts.
        dialogBuilder.positiveListener = (dialog, which) -> {
            resumeCallback.onClick(null);
            CommonBaseDialog.dismissAll();
        };
        DialogHelper.show(activity, dialogBuilder);
    }

    public static void showChoiceDialog(BActivity activity, ThemeColorDialog.ColorListener colorListener) {
        if (isVaultActive()) {
            String tag = ThemeColorFragment.class.getName();
            ThemeColorFragment fragment = ThemeColorFragment.newInstance(activity, colorListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            ThemeColorDialog dialog = new ThemeColorDialog(activity, colorListener);
            dialog.show();
        }
    }

    public static void showSelectionDialog(BActivity activity, ColorSelectDialog.SelectionListener selectionListener) {
        if (isVaultActive()) {
            String tag = ColorSelectFragment.class.getName();
            ColorSelectFragment fragment = ColorSelectFragment.newInstance(activity, selectionListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            ColorSelectDialog dialog = new ColorSelectDialog(activity, selectionListener);
            dialog.show();
        }
    }

    /**
     * The increment flag is passed unchanged to whichever dialog is chosen.
     */
    public static void showToggleDialog(BActivity activity, boolean increment,
                                        NumberPickerDialog.ValueListener valueListener) {
        if (isVaultActive()) {
            String tag = NumberPickerFragment.class.getName();
            NumberPickerFragment fragment = NumberPickerFragment.newInstance(activity, increment, valueListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            NumberPickerDialog dialog = new NumberPickerDialog(activity, increment, valueListener);
            dialog.show();
        }
    }

    public static void showAlbumSortDialog(BActivity activity, GroupEntity groupEntity, int requestType) {
        // In the fragment branch, groupEntity is passed even when it is null.
        if (isVaultActive()) {
            String tag = ImageSortDialog.class.getName();
            ImageSortDialog dialog = ImageSortDialog.newInstance(groupEntity, requestType);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else if (groupEntity != null) {
            SortPopup dialog = new SortPopup(activity, groupEntity);
            dialog.show();
        } else {
            SortPopup dialog = new SortPopup(activity, requestType);
            dialog.show();
        }
    }

    public static void showSortDialog(BActivity activity) {
        // The fragment is SortDialog, which reads and writes the private-folder sort settings in
        // AppPreferences; other themes get DisplayOptionsDialog.
        if (isVaultActive()) {
            String tag = SortDialog.class.getName();
            SortDialog dialog = SortDialog.newInstance();
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            DisplayOptionsDialog dialog = new DisplayOptionsDialog(activity);
            dialog.show();
        }
    }

    public static void showGroupEditDialog(BActivity activity, GroupEntity groupEntity, int requestCode) {
        if (isVaultActive()) {
            String tag = ImageSortDialog2.class.getName();
            ImageSortDialog2 dialog = ImageSortDialog2.newInstance(groupEntity, requestCode);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else if (groupEntity != null) {
            // Unlike in showAlbumSortDialog, the group constructor here also receives the request
            // code.
            SortOptionDialog dialog = new SortOptionDialog(activity, groupEntity, requestCode);
            dialog.show();
        } else {
            SortOptionDialog dialog = new SortOptionDialog(activity, requestCode);
            dialog.show();
        }
    }

    public static void showInputDialog(BActivity activity, LanguageDialog.LanguageSelectListener listener) {
        if (isVaultActive()) {
            String tag = LanguageFragment.class.getName();
            LanguageFragment fragment = LanguageFragment.newInstance(activity, listener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            LanguageDialog dialog = new LanguageDialog(activity, listener);
            dialog.show();
        }
    }

    public static void showImageInfoDialog(BActivity activity, ImageEntity imageEntity) {
        // Both branches are fragments shown through the support FragmentManager; only the class
        // changes with the theme.
        if (isVaultActive()) {
            String tag = SubtitleDownloadPanel.class.getName();
            SubtitleDownloadPanel fragment = SubtitleDownloadPanel.newInstance(activity, imageEntity);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            SubtitleDownloadDialog2.newInstance(activity, imageEntity)
                    .show(activity.getSupportFragmentManager(), SubtitleDownloadDialog2.class.getName());
        }
    }

    /// The context must be a BActivity.
    public static void showSubtitleListDialog(Context context, SubtitleRequest subtitleRequest,
                                              ArrayList<SubtitleInfo> subtitleList, SubtitleListener subtitleListener) {
        // Both branches cast the context to BActivity, so any other Context throws
        // ClassCastException before a dialog is created.
        if (isVaultActive()) {
            String dialogTag = SubtitleDialog2.class.getName();
            SubtitleDialog2.newInstance((BActivity) context, subtitleRequest, subtitleList, subtitleListener)
                    .show(((BActivity) context).getSupportFragmentManager(), dialogTag);
        } else {
            SubtitleDialog.newInstance((BActivity) context, subtitleRequest, subtitleList, subtitleListener)
                    .show(((BActivity) context).getSupportFragmentManager(), SubtitleDialog.class.getName());
        }
    }

    public static void showPathDialog(BActivity activity, ConfirmDialogs.ConfirmListener confirm) {
        if (isVaultActive()) {
            String tag = ActionDialog2.class.getName();
            ActionDialog2 dialog = ActionDialog2.newInstance(activity, confirm);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            ConfirmDialogs dialog = new ConfirmDialogs(activity, confirm);
            dialog.show();
        }
    }

    public static void showWarningDialog(BActivity activity, View.OnClickListener resultCallback) {
        if (isVaultActive()) {
            String tag = ActionSheetFragment.class.getName();
            ActionSheetFragment fragment = ActionSheetFragment.newInstance(activity, resultCallback);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            OptionDialog3 dialog = new OptionDialog3(activity, resultCallback);
            dialog.show();
        }
    }

    public static void showToggleConfirmDialog(BActivity activity, boolean nextToggle,
                                               View.OnClickListener resultCallback) {
        if (isVaultActive()) {
            String tag = ToggleFragment.class.getName();
            ToggleFragment fragment = ToggleFragment.newInstance(activity, nextToggle, resultCallback);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            TipDialog dialog = new TipDialog(activity, nextToggle, resultCallback);
            dialog.show();
        }
    }

    public static void showImageDetailDialog(BActivity activity, ImageEntity imageEntity,
                                             FileNameDialog.NameConfirmedListener confirmedListener) {
        // Always the plain FileNameDialog, whatever the theme.
        FileNameDialog dialog = new FileNameDialog(activity, imageEntity, confirmedListener);
        dialog.show();
    }

    /// Shows the progress dialog and returns it so the caller can dismiss it.
    public static ProgressView showProgressDialog(BActivity activity) {
        // Returned as a ProgressView, so callers depend on that interface rather than on the
        // dialog class.
        VideoProgressDialog dialog = new VideoProgressDialog(activity);
    dialog.show();
        return dialog;
    }

    /// The runnable is run when the dialog's click listener fires.
    public static void showActionPrompt(Context context, Runnable resumeCallback) {
        // The clicked View is ignored; the lambda only adapts the Runnable to a click listener.
        ActionDialog3 dialog = new ActionDialog3(context, v -> resumeCallback.run());
    dialog.show();
    }

    public static void showAlbumDialog(BActivity activity, ColorPickerPopup.ColorSelectListener selectListener) {
        if (isVaultActive()) {
            String tag = ColorPickerFragment.class.getName();
            ColorPickerFragment fragment = ColorPickerFragment.newInstance(activity, selectListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            ColorPickerPopup dialog = new ColorPickerPopup(activity, selectListener);
            dialog.show();
        }
    }

    public static int getSmallPadding() {
        // Uses the context held by AppContext, so no activity is needed; the 12 dp are passed
        // through DensityUtils.dpToPx on every call.
        Context context = AppContext.getInstance().getContext();
        return DensityUtils.dpToPx(context, 12f);
    }

    public static void showColorDialog(BActivity activity, SortOrderDialog.OnOrderSelectedListener orderListener) {
        if (isVaultActive()) {
            String tag = SortOrderFragment.class.getName();
            SortOrderFragment fragment = SortOrderFragment.newInstance(activity, orderListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            SortOrderDialog dialog = new SortOrderDialog(activity, orderListener);
            dialog.show();
        }
    }

    public static int getWrapContentHeight(Context context) {
        // WRAP_CONTENT is the sentinel -2, not a measured height, so the result is only meaningful
        // as a layout parameter.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static void showItemDialog(BActivity activity, int itemType,
                                      BooleanChoiceDialog.ChoiceListener choiceListener) {
        if (isVaultActive()) {
            String tag = OptionPickerFragment.class.getName();
            OptionPickerFragment fragment = OptionPickerFragment.newInstance(activity, itemType, choiceListener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            BooleanChoiceDialog dialog = new BooleanChoiceDialog(activity, itemType, choiceListener);
            dialog.show();
        }
    }

    /// Rounded background drawable whose color depends on the current theme.
    public static Drawable getBackgroundDrawable() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // Light themes get white and any other theme a dark grey; the 128 goes straight to
        // createRoundedDrawable, without the dp conversion that createBackground applies.
        int baseColor = theme.isLightTheme() ? Color.WHITE : 0xff1f1f1f;
        return DrawableUtils.createRoundedDrawable(
                128.0F, baseColor);
    }

    public static void showSimpleDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = BooleanSettingFragment.class.getName();
            BooleanSettingFragment fragment = BooleanSettingFragment.newInstance();
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            BooleanSettingDialog dialog = new BooleanSettingDialog(activity);
            dialog.show();
        }
    }

    /// Get on/off state icon drawable.
    public static Drawable getIconDrawable(boolean state) {
        Context context = AppContext.getInstance().getContext();
        // Passes the application context, rather than an activity context, to DrawableCache.
        return state ? DrawableCache.getDrawable(context.getApplicationContext(), DrawableRes.k)
                : DrawableCache.getDrawable(context.getApplicationContext(), DrawableRes.l);
    }

    /// 80% of the screen width.
    public static int getDialogWidth() {
        Context context = AppContext.getInstance().getContext();
        // The cast truncates: a screen 1080 px wide gives 864 px, and one 1081 px wide gives
        // 864.8, kept as 864.
        float screenWidth = ScreenUtils.getScreenWidth(context.getApplicationContext()) * 0.8f;
        return (int) screenWidth;
    }

    public static int getWrapContentWidth(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /// Fragment-based dialogs are used when the theme is a ThemeColors with bottom gravity and supportsBlur() set.
    private static boolean isVaultActive() {
        // The theme is read on every call, so a theme change alters the branch later show calls
        // take; any Theme that is not a ThemeColors gets the plain dialogs.
        Theme theme = ThemeManager.getInstance().getTheme();
        if (theme instanceof ThemeColors) {
            ThemeColors tc = (ThemeColors) theme;
            return tc.getTitleGravity() == Gravity.BOTTOM && tc.supportsBlur();
        }
        return false;
    }

    /// Base dialog builder with an inflated custom view whose two text fields are filled.
    public static DialogHelper.DialogBuilder createTitledDialog(Activity activity) {
        // Keeps all of the base styling and adds only the custom view and its two texts;
        // createAlternateDialog and createLegacyDialog inflate the same layout.
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        // Inflated with a null parent, so any layout parameters on the root of the layout are not
        // applied.
        View dialogView = activity.getLayoutInflater().inflate(StringIds.u0, null);
        dialogBuilder.customView = dialogView;
        ((TextView) dialogView.findViewById(IdRes.ea)).setText(StringIds2.A);
        ((TextView) dialogView.findViewById(IdRes.fa)).setText(StringIds2.he);
        return dialogBuilder;
    }

    /// Same custom view as createTitledDialog, with other texts.
    public static DialogHelper.DialogBuilder createAlternateDialog(Activity activity) {
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        View dialogView = activity.getLayoutInflater().inflate(StringIds.u0, null);
        dialogBuilder.customView = dialogView;
        ((TextView) dialogView.findViewById(IdRes.ea)).setText(StringIds2.M);
        ((TextView) dialogView.findViewById(IdRes.fa)).setText(StringIds2.ie);
        return dialogBuilder;
    }

    /// Base dialog builder with theme-aware styling.
    public static DialogHelper.DialogBuilder createBaseDialog(Activity activity) {
        // The theme is fetched once and decides the icon, title colour, divider colour and button
        // colour; the header, body and footer colours are fixed and do not follow the theme.
        Theme theme = ThemeManager.getInstance().getTheme();
        // Every builder-based dialog in this class starts here, so changing a default below
        // changes all of them; callers then overwrite only the fields they need.
        DialogHelper.DialogBuilder dialogBuilder = DialogHelper.DialogBuilder.create(activity, true);
        dialogBuilder.layoutRes = StringIds.v0;
        dialogBuilder.title = activity.getString(StringIds2.ka);
        int iconRes = DrawableRes.M4;
        // Dark themes swap the default icon M4 for j. isDarkTheme and isLightTheme are asked
        // separately, so a theme that answers false to both gets M4 and darkColor for its buttons.
        if (theme.isDarkTheme()) {
            iconRes = DrawableRes.j;
        }
        dialogBuilder.icon = DrawableCache.getDrawable(activity, iconRes);
        dialogBuilder.titleColor = theme.getTextColor();

        dialogBuilder.showDivider = false;
        dialogBuilder.showShadow = false;

        // getDimension already returns pixels with density applied, unlike the raw 128 that
        // getBackgroundDrawable passes.
        dialogBuilder.cornerRadius = activity.getResources().getDimension(DimenRes.d);
        dialogBuilder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        dialogBuilder.fullWidth = false;
        dialogBuilder.headerColor = Color.WHITE;
        dialogBuilder.bodyColor = 0xff7d7e88;
        dialogBuilder.footerColor = Color.WHITE;
        dialogBuilder.dividerColor = theme.getDividerColor();

        // Default button texts; a dialog without a positive action has to clear positiveText
        // itself, as showChoiceList does.
        dialogBuilder.positiveText = activity.getString(StringIds2.w0);
        dialogBuilder.negativeText = activity.getString(StringIds2.Q);

        dialogBuilder.positiveBackground = DrawableCache.getDrawable(activity, DrawableRes.T4);
        dialogBuilder.style = 1;
        int buttonBgRes = DrawableRes.p4;
        dialogBuilder.negativeBackground = DrawableCache.getDrawable(activity, buttonBgRes);
        dialogBuilder.neutralBackground = DrawableCache.getDrawable(activity, buttonBgRes);
        // lightColor on light themes and darkColor on every other theme; showConfirmAction
        // replaces this with lightColor.
        dialogBuilder.buttonColor = theme.isLightTheme() ? lightColor : darkColor;

        dialogBuilder.touchOutside = true;
        return dialogBuilder;
    }

    /// Base dialog builder with the custom view; its second text is set only below API 33.
    public static DialogHelper.DialogBuilder createLegacyDialog(Activity activity) {
        // On API 33 and later, that text view keeps what the layout defines; the first text view
        // is left as inflated on every version.
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        View dialogView = activity.getLayoutInflater().inflate(StringIds.u0, null);
        dialogBuilder.customView = dialogView;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ((TextView) dialogView.findViewById(IdRes.fa)).setText(StringIds2.je);
        }
        return dialogBuilder;
    }

    public static DialogHelper.DialogBuilder createDefaultDialog(Activity activity) {
        DialogHelper.DialogBuilder dialogBuilder = createBaseDialog(activity);
        dialogBuilder.message = activity.getString(StringIds2.ka);
        dialogBuilder.message = activity.getString(StringIds2.l);
        return dialogBuilder;
    }

    /// Opens the default activity, ignoring any failure.
    public static void openVaultActivity(BActivity activity) {
        // An exception from startActivity, such as ActivityNotFoundException for an activity not
        // declared in the manifest, is swallowed, so the call can end with nothing opened.
        try {
            Intent intent = new Intent(activity, defaultActivity);
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static void showEditDialog(BaseActivity activity, int maxCount,
                                      String editType, AlbumDialogs.AlbumListener albumListener) {
        // maxCount, editType and the listener reach either dialog unchanged.
        if (isVaultActive()) {
            String tag = AlbumSizeDialog.class.getName();
            AlbumSizeDialog dialog = AlbumSizeDialog.newInstance(activity, maxCount, editType, albumListener);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            AlbumDialogs dialog = new AlbumDialogs(activity, maxCount, editType, albumListener);
            dialog.show();
        }
    }

    public static void showInfoDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = ViewModeSheetFragment.class.getName();
            ViewModeSheetFragment fragment = ViewModeSheetFragment.newInstance(activity);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            ViewModeDialog dialog = new ViewModeDialog(activity);
            dialog.show();
        }
    }

    public static void showCheckDialog(BaseActivity activity, SelectionCallback holderListener,
                                       ToggleCallback toggleListener) {
        // The holder listener reaches only the plain dialog; the fragment receives just the toggle
        // callback.
        if (isVaultActive()) {
            String tag = ConfirmDialog2.class.getName();
            ConfirmDialog2 dialog = ConfirmDialog2.show(activity, toggleListener);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            ColorOptionDialog dialog = new ColorOptionDialog(activity, toggleListener);
            dialog.setListeners(holderListener);
            dialog.show();
        }
    }

    /// Show a message dialog with customizable text and buttons.
    public static void showMessageDialog(BaseActivity activity, String title, String message, boolean touchOutside,
                                         boolean customClose, View.OnClickListener confirmListener) {
        // touchOutside reaches only the plain dialog, where it sets both cancelable and
        // cancel-on-outside-touch before show; the fragment branch never receives it.
        if (isVaultActive()) {
            String tag = MessageDialog.class.getName();
            MessageDialog dialog = MessageDialog.newInstance(activity, title, message, customClose, confirmListener);
            dialog.show(activity.getSupportFragmentManager(), tag);
        } else {
            ConfirmDialog3 dialog = new ConfirmDialog3(activity, title, message, customClose, confirmListener);
            dialog.setCancelableOnCreate(touchOutside);
            dialog.setCanceledOnTouchOutsideOnCreate(touchOutside);
            // An exception from show is swallowed, so the caller gets neither a dialog nor an
            // error.
            try {
                dialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    public static void showOrderDialog(BActivity activity, GroupPickerOptions.ChoiceListener listener) {
        if (isVaultActive()) {
            String tag = ListenerDialogFragment.class.getName();
            ListenerDialogFragment fragment = ListenerDialogFragment.newInstance(activity, listener);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            GroupPickerOptions dialog = new GroupPickerOptions(activity, listener);
            dialog.show();
        }
    }

    public static void showPrivacyDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = SimpleDialogFragment.class.getName();
            SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(activity);
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            CollageMenuDialog dialog = new CollageMenuDialog(activity);
            dialog.show();
        }
    }

    public static void showTipDialog(BActivity activity) {
        if (isVaultActive()) {
            String tag = ModeSelectionFragment.class.getName();
            ModeSelectionFragment fragment = ModeSelectionFragment.newInstance();
            fragment.show(activity.getSupportFragmentManager(), tag);
        } else {
            ModeSelectionDialog dialog = new ModeSelectionDialog(activity);
            dialog.show();
        }
    }

    public static void showSelectionPrompt(BaseActivity activity, List<ImageEntity> imageEntities,
                                              ImageOperations.OnResultListener resultListener,
                                              SelectionCallback holderListener,
                                              View.OnClickListener completionCallback) {
        // Always the plain popup, whatever the theme; setListeners and show both run inside the
        // try, so a failure in either leaves no popup.
        GalleryMenuPopup dialog = new GalleryMenuPopup(activity, imageEntities, completionCallback);
        try {
            dialog.setListeners(holderListener);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public static void showSelectionPromptDefault(BaseActivity activity, List<ImageEntity> imageEntities,
                                                  ImageOperations.OnResultListener resultListener,
                                                  SelectionCallback holderListener,
                                                  View.OnClickListener completionCallback) {
        // Forwards every argument unchanged.
        showSelectionPrompt(activity, imageEntities, resultListener, holderListener, completionCallback);
    }
    // ---- the names the gallery screens call these dialogs by ----

    /// The title/message dialog (ScanActivity, ScanResultActivity).
    public static void show(BaseActivity activity, String title, String message, boolean touchOutside,
                            boolean customClose, View.OnClickListener confirmListener) {
        // This show overload, showConfirm and the six-argument showConfirmDialog all forward their
        // arguments unchanged to showMessageDialog.
        showMessageDialog(activity, title, message, touchOutside, customClose, confirmListener);
    }

    public static void showConfirm(BaseActivity activity, String title, String message, boolean touchOutside,
                                   boolean customClose, View.OnClickListener confirmListener) {
        showMessageDialog(activity, title, message, touchOutside, customClose, confirmListener);
    }

    /// The subtitle search of a video (SubtitleSettingsPanel).
    public static void show(BActivity activity, ImageEntity imageEntity) {
        showImageInfoDialog(activity, imageEntity);
    }

    /// VideoPlayActivity: the prompt whose action runs resumeCallback.
    public static void showAndRun(Context context, Runnable resumeCallback) {
        showActionPrompt(context, resumeCallback);
    }

    /// VideoCutActivity: the file name of the cut video.
    public static void showSavePathDialog(BActivity activity, ImageEntity imageEntity,
                                          FileNameDialog.NameConfirmedListener confirmedListener) {
        showImageDetailDialog(activity, imageEntity, confirmedListener);
    }

    /// The column count of a grid.
    public static void showColumnsDialog(BActivity activity, int initialValue) {
        // showColumnsDialog, showColumnDialog, showNewFolderDialog and the two-argument
        // showOptionDialog all reach showNumberPicker, with the int as its initial value.
        showNumberPicker(activity, initialValue);
    }

    public static void showColumnDialog(BActivity activity, int initialValue) {
        showNumberPicker(activity, initialValue);
    }

    /// A yes/no choice of the given item type (view as list, group by date...).
    public static void showViewModeDialog(BActivity activity, int itemType, BooleanChoiceDialog.ChoiceListener choiceListener) {
        // showViewModeDialog with three arguments, showViewAsDialog and showBooleanChoice all make
        // the same showItemDialog call.
        showItemDialog(activity, itemType, choiceListener);
    }

    public static void showViewAsDialog(BActivity activity, int itemType, BooleanChoiceDialog.ChoiceListener choiceListener) {
        showItemDialog(activity, itemType, choiceListener);
    }

    public static void showBooleanChoice(BActivity activity, int itemType, BooleanChoiceDialog.ChoiceListener choiceListener) {
        showItemDialog(activity, itemType, choiceListener);
    }

    /// The view mode of the photo grid (GalleryMainPage).
    public static void showViewModeDialog(BActivity activity) {
        // The one-argument showViewModeDialog leads to showInfoDialog, not to showItemDialog like
        // its three-argument overload.
        showInfoDialog(activity);
    }

    /// The sort order of an album (or of the album list when groupEntity is null).
    public static void showDetailWithTitle(BActivity activity, GroupEntity groupEntity, int requestType) {
        showAlbumSortDialog(activity, groupEntity, requestType);
    }

    /// SecuritySettingActivity: confirm turning the lock on or off.
    public static void showToggleLockDialog(BActivity activity, boolean nextToggle, View.OnClickListener resultCallback) {
        showToggleConfirmDialog(activity, nextToggle, resultCallback);
    }

    /// ImageOperations.moveToAlbum: move (true) or copy (false) count items into the album name.
    public static void showMoveConfirm(BaseActivity activity, int count, String name, AlbumDialogs.AlbumListener albumListener) {
        // count and name become showEditDialog's maxCount and editType.
        showEditDialog(activity, count, name, albumListener);
    }

    /// The sort order of an album (or of the album list when groupEntity is null).
    public static void showSortDialog(BActivity activity, GroupEntity groupEntity, int requestType) {
        // Same forwarding as showDetailWithTitle; both names end in showAlbumSortDialog.
        showAlbumSortDialog(activity, groupEntity, requestType);
    }

    /// SettingActivity: the title/message confirmation.
    public static void showConfirmDialog(BaseActivity activity, String title, String message, boolean touchOutside,
                                         boolean customClose, View.OnClickListener confirmListener) {
        showMessageDialog(activity, title, message, touchOutside, customClose, confirmListener);
    }

    /// MediaSelectPage: the action confirmation without a holder listener.
    public static void showActionDialog(BaseActivity activity, View.OnClickListener resultListener) {
        // The null holder means setListeners(null) runs in the plain branch, inside the try of
        // showActionDialog.
        showActionDialog(activity, null, resultListener);
    }

    /// SettingActivity: the loop mode of the player (labels VideoOverlayView.speedLabelIds).
    public static void showSpeedDialog(BActivity activity, ColorPickerPopup.ColorSelectListener selectListener) {
        showAlbumDialog(activity, selectListener);
    }

    /// SettingActivity: the resume mode of the player.
    public static void showPlayModeDialog(BActivity activity, SortOrderDialog.OnOrderSelectedListener orderListener) {
        showColorDialog(activity, orderListener);
    }

    /// SettingActivity: the slideshow effect.
    public static void showDisplayOrderDialog(BActivity activity, ThemeColorDialog.ColorListener colorListener) {
        showChoiceDialog(activity, colorListener);
    }

    /// SettingActivity: a count picked from the number list (increment: the larger steps).
    public static void showCountDialog(BActivity activity, boolean increment, NumberPickerDialog.ValueListener valueListener) {
        showToggleDialog(activity, increment, valueListener);
    }

    /// SettingActivity: the seek step of the player (VideoSettings fast-forward time).
    public static void showPlayCountDialog(BActivity activity, IntervalDialog.IntervalListener listener) {
        showIntervalDialog(activity, listener);
    }

    /// SettingActivity: the language row (OptionListDialog stores the choice in filter.SettingsManager).
    public static void showLanguageDialog(BActivity activity, OptionListDialog.OnOptionSelectedListener listener) {
        showSelectDialog(activity, listener);
    }

    /// SettingActivity: the slideshow mode.
    public static void showSlideModeDialog(BActivity activity, ColorSelectDialog.SelectionListener selectionListener) {
        showSelectionDialog(activity, selectionListener);
    }
    /// AddressAlbumActivity: the list order (newest at the bottom or at the top).
    public static void show(BaseActivity activity) {
        // The one-argument show reaches showSimpleDialog; the other show overloads take more
        // arguments and lead elsewhere.
        showSimpleDialog(activity);
    }

    /// SecuritySettingActivity: no fingerprint hardware set up; offers the system security settings.
    public static void showEnableFingerprintDialog(BActivity activity) {
        showPlainDialog(activity);
    }

    /// AlbumImageActivity: the column count of the grid (mode as in showColumnsDialog).
    public static void showNewFolderDialog(BActivity activity, int mode) {
        showNumberPicker(activity, mode);
    }

    /// MediaSelectPage: the column count of the grid (mode as in showColumnsDialog).
    public static void showOptionDialog(BActivity activity, int mode) {
        showNumberPicker(activity, mode);
    }

    /// AlbumImageActivity: how the date page groups its items (ModeSelectionDialog).
    public static void showSelectDateDialog(BActivity activity) {
        showTipDialog(activity);
    }

    /// MediaSelectPage: the sort order of the vault's albums.
    public static void showGroupDialog(BActivity activity) {
        showSortDialog(activity);
    }

    /// SettingActivity: the media permission explained and asked for.
    public static void showOptionDialog(BActivity activity) {
        // Overloads differ by arity: this one-argument form reaches showOptionsDialog, while the
        // two-argument form reaches showNumberPicker.
        showOptionsDialog(activity);
    }

    /// Days the recycle bin keeps items: -1 never empties it, 0 turns it off.
    public static final int[] TRASH_DAYS = {-1, 0, 7, 15, 30, 60};

    /// SettingActivity: how long the recycle bin keeps items; listener gets one of TRASH_DAYS.
    public static void showTrashDaysDialog(BaseActivity activity, NumberPickerDialog.ValueListener listener) {
        // Builds one label per entry, in array order: -1 and 0 get fixed texts, and any other
        // value is formatted into the singular string below 2 and into the plural string
        // otherwise, so 30 becomes the plural text with "30".
        String[] labels = new String[TRASH_DAYS.length];
        for (int i = 0; i < TRASH_DAYS.length; i++) {
            int days = TRASH_DAYS[i];
            labels[i] = days == -1 ? activity.getString(StringIds.trashNever)
                    : days == 0 ? activity.getString(StringIds.trashOff)
                    : activity.getString(days < 2 ? StringIds.trashDaysSingle : StringIds.trashDaysPlural, String.valueOf(days));
        }
        // No title is set; a tap on row i reports TRASH_DAYS[i], so the fourth row (index 3) gives
        // 15 days.
        showChoiceList(activity, null, labels, which -> listener.onValueSelected(TRASH_DAYS[which]));
    }

    // ---- confirmations of app.gallery.ui.ImageOperations ----

    /// Confirms deleting imageEntities; confirmCallback runs on OK. checkOption, when given, gets
    /// the state of the "remember my choice" box.
    public static void showDeleteConfirm(BaseActivity activity, List<ImageEntity> imageEntities,
                                         ImageOperations.OnResultListener resultListener, CheckOption checkOption,
                                         View.OnClickListener confirmCallback) {
        // imageEntities must not be null, because its size becomes the message argument; for three
        // items the message is formatted with 3.
        showConfirmWithOption(activity, activity.getString(com.prisario.browser.R.string.gallery_delete_title),
                activity.getString(com.prisario.browser.R.string.gallery_delete_message, imageEntities.size()),
                checkOption, confirmCallback);
    }

    /// Like showDeleteConfirm, for a delete that cannot go through the recycle bin.
    public static void showDeleteNotice(BaseActivity activity, List<ImageEntity> imageEntities,
                                        ImageOperations.OnResultListener resultListener, CheckOption checkOption,
                                        View.OnClickListener confirmCallback) {
        // Same dialog as showDeleteConfirm, with the notice string as the message.
        showConfirmWithOption(activity, activity.getString(com.prisario.browser.R.string.gallery_delete_title),
                activity.getString(com.prisario.browser.R.string.gallery_delete_notice, imageEntities.size()),
                checkOption, confirmCallback);
    }

    /// Confirms restoring items from the recycle bin or the vault.
    public static void showCopyConfirm(BaseActivity activity, CheckOption checkOption, View.OnClickListener confirmCallback) {
        // This message takes no count; only the title and text differ from the delete
        // confirmations.
        showConfirmWithOption(activity, activity.getString(com.prisario.browser.R.string.gallery_restore_title),
                activity.getString(com.prisario.browser.R.string.gallery_restore_message), checkOption, confirmCallback);
    }

    private static void showConfirmWithOption(BaseActivity activity, String title, String message,
                                              CheckOption checkOption, View.OnClickListener confirmCallback) {
        DialogHelper.DialogBuilder builder = createBaseDialog(activity);
        builder.title = title;
        builder.message = message;
        android.widget.CheckBox checkBox = null;
        // The checkbox exists only when checkOption is non-null; it starts from checkOption's
        // stored state and becomes the dialog's custom view.
        if (checkOption != null) {
            checkBox = new android.widget.CheckBox(activity);
            checkBox.setText(com.prisario.browser.R.string.gallery_remember_choice);
            checkBox.setChecked(checkOption.isChecked());
            builder.customView = checkBox;
        }
        // Copied into a final local because a lambda may only capture effectively final variables,
        // and checkBox is assigned conditionally.
        final android.widget.CheckBox rememberBox = checkBox;
        builder.positiveListener = (dialog, which) -> {
            // Order: dismiss, then write the box state back into checkOption, then call
            // confirmCallback with the checkbox as its view; that view is null when no checkOption
            // was given, and a null callback is skipped.
            dialog.dismiss();
            if (rememberBox != null) {
                checkOption.setChecked(rememberBox.isChecked());
            }
            if (confirmCallback != null) {
                confirmCallback.onClick(rememberBox);
            }
        };
        DialogHelper.show(activity, builder);
    }

    /// Picks one of the collage starts for the selected photos.
    public static void showCollageChoice(BaseActivity activity, CheckOption checkOption, CollageChoice collageChoice) {
        showChoiceList(activity, activity.getString(com.prisario.browser.R.string.gallery_collage_title),
                new int[]{com.prisario.browser.R.string.gallery_collage_all, com.prisario.browser.R.string.gallery_collage_photos},
                which -> {
                    // Index 0, the first label, calls onCollage; every other index, here only 1,
                    // calls onCollageFiltered.
                    if (which == 0) {
                        collageChoice.onCollage();
                    } else {
                        collageChoice.onCollageFiltered();
                    }
                });
    }

    /// Picks where the image becomes the wallpaper, or hands it to another app.
    public static void showWallpaperChoice(BaseActivity activity, CheckOption checkOption, WallpaperChoice wallpaperChoice) {
        showChoiceList(activity, activity.getString(com.prisario.browser.R.string.gallery_wallpaper_title),
                new int[]{com.prisario.browser.R.string.gallery_wallpaper_home, com.prisario.browser.R.string.gallery_wallpaper_lock,
                        com.prisario.browser.R.string.gallery_wallpaper_both, com.prisario.browser.R.string.gallery_wallpaper_other},
                which -> {
                    // Indices 0, 1 and 2 map to home, lock and both; index 3, and any higher
                    // index, falls through to onEdit.
                    if (which == 0) {
                        wallpaperChoice.onSetHome();
                    } else if (which == 1) {
                        wallpaperChoice.onSetLock();
                    } else if (which == 2) {
                        wallpaperChoice.onSetBoth();
                    } else {
                        wallpaperChoice.onEdit();
                    }
                });
    }

    /**
     * A single-method callback, so the choice lists can take lambdas; which is the zero-based
     * index of the tapped row.
     */
    private interface ChoiceHandler {
        void onChoice(int which);
    }

    // A list of text rows; a tap closes the dialog and reports the row's index.
    private static void showChoiceList(BaseActivity activity, String title, int[] labels, ChoiceHandler handler) {
        // Resolves each resource id through the activity, so the labels follow its locale, then
        // delegates to the String[] overload with the order kept.
        String[] texts = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            texts[i] = activity.getString(labels[i]);
        }
        showChoiceList(activity, title, texts, handler);
    }

    private static void showChoiceList(BaseActivity activity, String title, String[] labels, ChoiceHandler handler) {
        DialogHelper.DialogBuilder builder = createBaseDialog(activity);
        builder.title = title;
        // Clears the OK text set by createBaseDialog; the negative text from the base builder
        // stays.
        builder.positiveText = null;
        android.widget.LinearLayout list = new android.widget.LinearLayout(activity);
        list.setOrientation(android.widget.LinearLayout.VERTICAL);
        builder.customView = list;
        // A one-element array, because the row lambdas need a final reference but the dialog
        // exists only once DialogHelper.show returns, so the slot is filled at the end.
        android.app.Dialog[] shown = new android.app.Dialog[1];
        // 16 dp of padding on all four sides of each row, converted once, outside the loop.
        int padding = DensityUtils.dpToPx(activity, 16);
        // One row per label, in array order; an empty array leaves an empty list, with only the
        // base negative button to close the dialog.
        for (int i = 0; i < labels.length; i++) {
            final int which = i;
            TextView row = new TextView(activity);
            row.setText(labels[i]);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                // The null check covers a tap before the slot is filled; the handler runs after
                // the dismiss, or without one.
                if (shown[0] != null) {
                    shown[0].dismiss();
                }
                handler.onChoice(which);
            });
            list.addView(row);
        }
        // Stored only after every row has been added, since DialogHelper.show returns the dialog
        // these row listeners dismiss.
        shown[0] = DialogHelper.show(activity, builder);
    }
    /**
     * Drawable resource ids for a dark and a light variant of a theme background and icon, exposed
     * as public constants.
     */
    public static final int DARK_BACKGROUND = com.prisario.browser.R.drawable.news_theme_dark_background;
    public static final int LIGHT_BACKGROUND = com.prisario.browser.R.drawable.news_theme_light_background;
    public static final int DARK_ICON = com.prisario.browser.R.drawable.news_theme_dark_icon;
    public static final int LIGHT_ICON = com.prisario.browser.R.drawable.news_theme_light_icon;
}
