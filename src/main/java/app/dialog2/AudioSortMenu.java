/*
 * Shows a popup list of audio modes, labelled from a string array, with the mode that
 * VolumeController currently reports checked. Picking a row applies that mode and passes its index
 * to the optional callback. The hooks below give BaseListMenu the items, row styling, width,
 * background and position. showMenu places the popup from computeLocation's result, and
 * onDismissed re-themes the seek bar when the host screen is the video player.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.util.SeekBarThemer;
import app.player.effect.EffectMenu;
import app.resources.ArrayIds;
import app.res.DrawableRes;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import menu.MenuItem;
import theme.Theme;
import app.util2.DensityUtils;
import util.RegionUtil;
import util.VersionCheck;
import app.audio.effect.VolumeController;
import android.content.res.Configuration;
import android.util.TypedValue;

public class AudioSortMenu extends BaseListMenu {
     /**
      * May be null; onItemClicked checks for null before forwarding the chosen index.
      */
     private EffectMenu.OptionCallback callback;

     public AudioSortMenu(BaseActivity activity, EffectMenu.OptionCallback callback) {
          super(activity, false);
          this.callback = callback;
          // The callback is assigned before init() runs, so the field is already set during the
          // base setup.
          init();
     }

     @Override
     protected void hideIcon(ImageView iconView, MenuItem item, Theme theme) {
          iconView.setVisibility(View.GONE);
     }

     @Override
     protected void styleItemText(TextView textView, MenuItem item, Theme theme) {
          super.styleItemText(textView, item, theme);
          // The checked row takes the theme accent colour; -1 is the ARGB int for opaque white.
          textView.setTextColor(item.isChecked() ? theme.getAccentColor() : -1);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
          LinearLayout container = (LinearLayout) textView.getParent();
          int h = DensityUtils.dpToPx(activity, 16.0f);
          int v = DensityUtils.dpToPx(activity, 6.0f);
          // Each item id is its index in the names list, so id 0 is the first row and size()-1 is
          // the last. buildItems() is rebuilt here only to get that count. With three modes, row 0
          // gets top padding and row 2 gets bottom padding, both at 46dp high, while row 1 uses
          // getItemHeight.
          if (item.getId() == 0) {
               container.setPadding(h, v, h, 0);
               container.getLayoutParams().height = DensityUtils.dpToPx(activity, 46.0f);
          } else if (item.getId() == buildItems().size() - 1) {
               container.setPadding(h, 0, h, v);
               container.getLayoutParams().height = DensityUtils.dpToPx(activity, 46.0f);
          } else {
               container.setPadding(h, 0, h, 0);
               container.getLayoutParams().height = getItemHeight(activity);
          }
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
          params.leftMargin = DensityUtils.dpToPx(activity, 10.0f);
          textView.setLayoutParams(params);
     }

     @Override
     protected List<MenuItem> buildItems() {
          // Index i is used both as the item id and as the value later passed to setMode, so the
          // array order must match the controller's mode numbering.
          List<String> names = Arrays.asList(activity.getResources().getStringArray(ArrayIds.audioModeNames));
          int currentMode = VolumeController.getInstance().getCurrentMode();
          List<MenuItem> list = new ArrayList<MenuItem>();
          for (int i = 0; i < names.size(); i++) {
               MenuItem mi = MenuItem.of(i, i == currentMode);
               mi.setLabel(names.get(i));
               list.add(mi);
          }
          return list;
     }

     @Override
     protected int getItemHeight(Context context) {
          // Rows are 40dp when VersionCheck.isNewVersion() is true; otherwise the base height
          // applies.
          return VersionCheck.isNewVersion() ? DensityUtils.dpToPx(activity, 40.0f) : super.getItemHeight(context);
     }

     @Override
     protected int getMenuWidth(List<MenuItem> items) {
          boolean hasHighlight = false;
          boolean hasMark = false;
          float maxW = 0.0f;
          // Flag 1 is Paint.ANTI_ALIAS_FLAG. Labels are measured at the same 14sp size the rows
          // are drawn with.
          Paint paint = new Paint(1);
          paint.setTextSize(DensityUtils.spToPx(activity, 14.0f));
          for (MenuItem item : items) {
               if (!hasHighlight && item.isHighlighted()) {
                    hasHighlight = true;
               }
               if (!hasMark && item.isMarked()) {
                    hasMark = true;
               }
               maxW = Math.max(maxW, paint.measureText(item.getLabel(activity)));
          }
          // The width is the widest label plus 48dp, with a floor of 152dp. At density 2, a 200px
          // label gives 200+96=296px, which is below the 304px floor, so the result is 304.
          float scaled = maxW + DensityUtils.dpToPx(activity, 48.0f);
          return Math.max(DensityUtils.dpToPx(activity, 152.0f), (int) scaled);
     }

     @Override
     protected void onItemClicked(MenuItem item) {
          // The menu closes first, then the mode is applied with the flag true, then the callback
          // is told the chosen index.
          dismiss();
          VolumeController.getInstance().setMode(item.getId(), true);
          if (callback != null) {
               callback.onSelect(item.getId());
          }
     }

     @Override
     protected void onDismissed() {
          super.onDismissed();
          // Only the video playback screen re-themes its seek bar when this menu closes.
          if (this.activity instanceof VideoPlayActivity) {
               SeekBarThemer.applyTheme(this.activity, true);
          }
     }

     @Override
     protected Drawable getBackgroundDrawable() {
          return activity.getResources().getDrawable(DrawableRes.audioMenuBackground);
     }

     @Override
     protected int[] computeLocation(View anchor) {
          // The anchor's window coordinates are used. In RTL the popup's right edge sits 12dp
          // right of the anchor's left edge; in LTR it sits 12dp right of the anchor's right edge.
          // y is the anchor's bottom.
          int[] loc = new int[2];
          anchor.getLocationInWindow(loc);
          if (RegionUtil.isRtl(this.activity)) {
               loc[0] = loc[0] - popupWindow.getWidth() + DensityUtils.dpToPx(activity, 12.0f);
          } else {
               loc[0] = loc[0] + anchor.getWidth() - popupWindow.getWidth() + DensityUtils.dpToPx(activity, 12.0f);
          }
          loc[1] = loc[1] + anchor.getHeight();
          return loc;
     }

     @Override
     protected void showMenu(View anchor) {
          int[] loc = computeLocation(anchor);
          // x is pulled back by 32dp. y is pulled back by the same amount except in landscape,
          // where it stays at the anchor's bottom.
          int offset = DensityUtils.dpToPx(activity, 32.0f);
          boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
          popupWindow.showAtLocation(anchor, getGravity(), loc[0] - offset, isLandscape ? loc[1] : loc[1] - offset);
     }
}
