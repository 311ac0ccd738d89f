/*
 * Popup menu for the video player with play-mode and sort entries. Play mode dispatches a
 * PlayModeEvent through AudioController, and sort opens a VideoSortMenu.
 */
package app.dialog4;

import com.prisario.music.activity.base.BaseActivity;

import app.dialog2.BottomAnchorPopup;
import app.dialog2.VideoSortMenu;
import app.popup.ListItem;
import app.resources.StringRes;
import app.playback.AudioController;
import app.events.PlayModeEvent;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuDialog extends BottomAnchorPopup {

    public VideoMenuDialog(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(ListItem.ofTitleRes(StringRes.playMode));
        items.add(ListItem.ofTitleRes(StringRes.sortBy));
        return items;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        popupWindow.dismiss();
        if (item.getTitleRes() == StringRes.playMode) {
            AudioController.getInstance().dispatchCustomEvent(PlayModeEvent.of(true, 1));
        } else if (item.getTitleRes() == StringRes.sortBy) {
            // Entries are matched by title resource; the sort menu is shown anchored to this
            // popup's contentView after the popup has been dismissed.
            new VideoSortMenu(activity).show(contentView);
        }
    }
}
