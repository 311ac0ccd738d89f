/*
 * A popup with two fixed options. A choice closes the menu and passes the item's id to the
 * activity's onCustomEvent.
 */
package app.dialog2;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringRes;
import menu.MenuItem;

public class PlaybackMenu extends BaseMenu {

     public PlaybackMenu(BaseActivity activity) {
          super(activity, true);
     }

     @Override
     protected List<MenuItem> buildItems() {
          List<MenuItem> list = new ArrayList<MenuItem>();
          list.add(MenuItem.of(StringRes.menuOptionOne));
          list.add(MenuItem.of(StringRes.menuOptionTwo));
          return list;
     }

     @Override
     protected void onItemClicked(MenuItem item) {
          onDismiss();
          activity.onCustomEvent(item.getId());
     }
}
