/*
 * A popup for one video bookmark, offering rename and delete, with white 14sp text on its own
 * background. Rename opens the bookmark rename dialog. Delete removes the bookmark through
 * MediaDataFacade, then posts a BookmarkHolder event created with 0 and that bookmark. Item ids
 * are the string resource ids that onItemClicked compares against.
 */
package app.dialog2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database4.MediaDataFacade;
import app.res.DrawableRes;
import app.resources.StringRes;
import app.state2.BookmarkHolder;

import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;

import mediadialog.DialogHelper;
import java.util.List;

import menu.MenuItem;
import theme.Theme;
import app.util2.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import android.content.res.Configuration;
import android.util.TypedValue;

public class VideoBookmarkMenu extends BaseMenu {
     private VideoBookmark bookmark;

     public VideoBookmarkMenu(BaseActivity activity, VideoBookmark bookmark) {
          super(activity, false);
          // The bookmark is stored before init() runs, so the base setup sees it.
          this.bookmark = bookmark;
          init();
     }

     @Override
     protected void styleItemText(TextView textView, MenuItem item, Theme theme) {
          super.styleItemText(textView, item, theme);
          textView.setTextColor(Color.WHITE);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
          params.leftMargin = DensityUtils.dpToPx(activity, 10.0f);
          textView.setLayoutParams(params);
     }

     @Override
     protected List<MenuItem> buildItems() {
          List<MenuItem> list = new ArrayList<MenuItem>();
          list.add(MenuItem.of(StringRes.rename));
          list.add(MenuItem.of(StringRes.delete));
          return list;
     }

     @Override
     protected void onItemClicked(MenuItem item) {
          // The popup closes before either action runs.
          popupWindow.dismiss();
          if (item.getId() == StringRes.rename) {
               DialogHelper.showRenameBookmarkDialog(activity, bookmark);
          } else if (item.getId() == StringRes.delete) {
               MediaDataFacade.deleteVideoBookmark(bookmark);
               EventBus.getDefault().post(BookmarkHolder.create(0, bookmark));
          }
     }

     @Override
     protected Drawable getBackgroundDrawable() {
          return activity.getResources().getDrawable(DrawableRes.bookmarkMenuBackground);
     }

     @Override
     protected void showMenu(View anchor) {
          // The anchor position comes from the base computeLocation. x is pulled back by 8dp, and
          // y is too except in landscape.
          int[] loc = computeLocation(anchor);
          int offset = DensityUtils.dpToPx(activity, 8.0f);
          boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
          popupWindow.showAtLocation(anchor, getGravity(), loc[0] - offset, isLandscape ? loc[1] : loc[1] - offset);
     }
}
