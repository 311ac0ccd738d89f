package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lfj.common.view.navigation.NavigationLayout;
import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import menu.MenuEntry;
import util.ToastUtils;

/**
 * Small UI rules shared by the editors: building tool strips and buttons, checking that a picked
 * image can be used, limits and links to companion apps.
 */
public class AdPolicy {

    /** The collage's main tools (action codes 0-10, and 11, the companion app, when enabled). */
    public static void attachNavigation(Activity activity, NavigationLayout navigationLayout, boolean showApp) {
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(1, android.R.drawable.ic_menu_crop, R.string.editor_tool_ratio));
        items.add(new MenuEntry(0, android.R.drawable.ic_dialog_dialer, R.string.editor_tool_layout));
        items.add(new MenuEntry(2, android.R.drawable.ic_menu_view, R.string.editor_tool_border));
        items.add(new MenuEntry(3, R.drawable.ic_tool_corner, R.string.editor_tool_corner));
        items.add(new MenuEntry(4, android.R.drawable.ic_menu_gallery, R.string.editor_tool_background));
        items.add(new MenuEntry(5, android.R.drawable.star_big_on, R.string.editor_tool_sticker));
        items.add(new MenuEntry(7, R.drawable.ic_tool_text, R.string.editor_tool_text));
        items.add(new MenuEntry(6, android.R.drawable.ic_menu_edit, R.string.editor_tool_doodle));
        items.add(new MenuEntry(8, android.R.drawable.ic_menu_slideshow, R.string.editor_tool_frame));
        items.add(new MenuEntry(9, android.R.drawable.ic_menu_add, R.string.editor_tool_photo));
        items.add(new MenuEntry(10, android.R.drawable.ic_menu_camera, R.string.editor_tool_photo_sticker));
        if (showApp) {
            items.add(new MenuEntry(11, android.R.drawable.ic_menu_share, R.string.editor_tool_app));
        }
        setupNavigation(activity, navigationLayout, items);
    }

    /** Fills the strip with one item per entry; each item view's tag is the entry's action code. */
    public static void setupNavigation(Activity activity, NavigationLayout navigationLayout, List<MenuEntry> items) {
        navigationLayout.removeAllViews();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
        for (MenuEntry entry : items) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // At least 64 dp wide, wider for a longer title, which stays on one line.
            item.setMinimumWidth(size);
            item.setPadding(size / 8, 0, size / 8, 0);
            setupButton(item, entry.getIconRes(), entry.getTitleRes(), null);
            // The strip lies on the editor's dark ground: its icons and titles are white.
            ((ImageView) item.getChildAt(0)).setColorFilter(0xFFFFFFFF);
            ((TextView) item.getChildAt(1)).setTextColor(0xFFFFFFFF);
            ((TextView) item.getChildAt(1)).setSingleLine(true);
            item.setTag(entry.getType());
            navigationLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Gives a button layout its icon and title (added when the layout has none) and click listener. */
    public static void setupButton(View button, int iconRes, int titleRes, View.OnClickListener listener) {
        if (button instanceof LinearLayout && ((LinearLayout) button).getChildCount() == 0) {
            LinearLayout layout = (LinearLayout) button;
            ImageView icon = new ImageView(button.getContext());
            icon.setImageResource(iconRes);
            layout.addView(icon);
            TextView title = new TextView(button.getContext());
            title.setText(titleRes);
            title.setGravity(Gravity.CENTER);
            layout.addView(title);
        } else if (button instanceof ImageView) {
            ((ImageView) button).setImageResource(iconRes);
        } else if (button instanceof TextView) {
            ((TextView) button).setText(titleRes);
        }
        button.setContentDescription(button.getContext().getString(titleRes));
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    /** A tab of a tool's bottom strip: its icon and title, shown unselected. */
    public static void initTab(LinearLayout tab, int iconRes, int titleRes) {
        setupButton(tab, iconRes, titleRes, null);
        setTabSelected(tab.getContext(), tab, false);
    }

    /** The selected tab and its title stand out in the accent colour; the others are light grey on the tools' dark ground. */
    public static void setTabSelected(android.content.Context context, LinearLayout tab, boolean selected) {
        tab.setSelected(selected);
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView) {
                ((TextView) tab.getChildAt(i)).setTextColor(selected
                        ? androidx.core.content.ContextCompat.getColor(context, app.res.ColorRes.accent) : 0xFFB3B3B3);
            }
        }
    }

    /** A disabled tab is dimmed and takes no taps. */
    public static void setTabEnabled(LinearLayout tab, boolean enabled) {
        tab.setEnabled(enabled);
        tab.setAlpha(enabled ? 1f : 0.4f);
    }

    public static void setMenuSelected(Activity activity, View menu, boolean selected) {
        menu.setSelected(selected);
    }

    /** An image can be used when its file decodes; otherwise the user is told. */
    public static boolean checkImage(Activity activity, ImageEntity image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return true;
        }
        ToastUtils.showToast(activity, R.string.editor_image_unsupported);
        return false;
    }

    /** Whether the user bought the removal of ads; no purchase is made in this app. */
    public static boolean isAdRemoved() {
        return false;
    }

    public static void showStickerLimitTip(Activity activity) {
        ToastUtils.showToast(activity, R.string.editor_sticker_limit);
    }

    /** Opens the app when installed, else its store page. */
    public static void openApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Nothing is held between editor sessions. */
    public static void release() {
    }

    /** Same check as checkImage (the freestyle picker's name for it). */
    public static boolean isAllowed(Activity activity, ImageEntity image) {
        return checkImage(activity, image);
    }

    /** Same check as checkImage (the gallery's collage picker's name for it). */
    public static boolean canSelect(Activity activity, ImageEntity image) {
        return checkImage(activity, image);
    }

    /** Same check as checkImage (the multi-fit picker's name for it). */
    public static boolean isSelectable(Activity activity, ImageEntity image) {
        return checkImage(activity, image);
    }
}
