/*
 * A popup for choosing the video sort order: a header, four sort keys with the saved key checked,
 * and a reverse toggle. A choice writes the key and the reverse flag to SettingsManager, then
 * posts a PlayFilter event built with 1 and -1.
 */
package app.dialog2;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.util.SettingsManager;
import app.resources.StringRes;
import menu.MenuItem;
import selection.PlayFilter;
import org.greenrobot.eventbus.EventBus;

public class VideoSortMenu extends BaseMenu {

     public VideoSortMenu(BaseActivity activity) {
          super(activity, true);
     }

     /**
      * When sortBy is null the saved key is kept and only the reverse flag changes.
      */
     private static void applySort(String sortBy, boolean reverse) {
          if (sortBy != null) {
               SettingsManager.getInstance().setSortStyle(sortBy);
          }
          SettingsManager.getInstance().setSortReverse(reverse);
          EventBus.getDefault().post(PlayFilter.of(1, -1));
     }

     @Override
     protected List<MenuItem> buildItems() {
          ArrayList<MenuItem> list = new ArrayList<MenuItem>();
          list.add(MenuItem.header(StringRes.sortTitle));
          String sort = SettingsManager.getInstance().getSortStyle();
          // An unrecognised saved key adds none of the four rows, leaving only the header and the
          // reverse row.
          switch (sort) {
               case "video_date":
                    list.add(MenuItem.of(StringRes.sortByName));
                    list.add(MenuItem.of(StringRes.sortBySize));
                    list.add(MenuItem.of(StringRes.sortByDuration));
                    list.add(MenuItem.of(StringRes.sortByDate, true));
                    break;
               case "video_name":
                    list.add(MenuItem.of(StringRes.sortByName, true));
                    list.add(MenuItem.of(StringRes.sortBySize));
                    list.add(MenuItem.of(StringRes.sortByDuration));
                    list.add(MenuItem.of(StringRes.sortByDate));
                    break;
               case "video_size":
                    list.add(MenuItem.of(StringRes.sortByName));
                    list.add(MenuItem.of(StringRes.sortBySize, true));
                    list.add(MenuItem.of(StringRes.sortByDuration));
                    list.add(MenuItem.of(StringRes.sortByDate));
                    break;
               case "video_duration":
                    list.add(MenuItem.of(StringRes.sortByName));
                    list.add(MenuItem.of(StringRes.sortBySize));
                    list.add(MenuItem.of(StringRes.sortByDuration, true));
                    list.add(MenuItem.of(StringRes.sortByDate));
                    break;
          }
          list.add(MenuItem.of(StringRes.sortReverse));
          return list;
     }

     @Override
     protected void onItemClicked(MenuItem item) {
          popupWindow.dismiss();
          // Picking any sort key resets reverse to false. The reverse row flips the saved flag and
          // keeps the current key.
          if (item.getId() == StringRes.sortByName) {
               applySort("video_name", false);
          } else if (item.getId() == StringRes.sortBySize) {
               applySort("video_size", false);
          } else if (item.getId() == StringRes.sortByDuration) {
               applySort("video_duration", false);
          } else if (item.getId() == StringRes.sortByDate) {
               applySort("video_date", false);
          } else if (item.getId() == StringRes.sortReverse) {
               applySort(null, !SettingsManager.getInstance().isSortReverse());
          }
     }
}
