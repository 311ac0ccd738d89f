/*
 * Popup menu for the music player with play-mode, stop-after-on and stop-after-off entries.
 * Choosing an entry closes the popup and dispatches the matching event through AudioController.
 */
package app.dialog4;

import com.prisario.music.activity.base.BaseActivity;

import app.dialog2.BottomAnchorPopup;
import app.popup.ListItem;
import app.resources.StringRes;
import app.playback.AudioController;
import app.events.PlayModeEvent;
import app.events.StopAfterEvent;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends BottomAnchorPopup {

    public MusicMenuDialog(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(ListItem.ofTitleRes(StringRes.playMode));
        items.add(ListItem.ofTitleRes(StringRes.stopAfterOn));
        items.add(ListItem.ofTitleRes(StringRes.stopAfterOff));
        return items;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        popupWindow.dismiss();
        // Selection is matched by title resource, so the three entries need distinct titles.
        if (item.getTitleRes() == StringRes.playMode) {
            // The second argument is 0 here, while the video menu sends 1 with the same event.
            AudioController.getInstance().dispatchCustomEvent(PlayModeEvent.of(true, 0));
        } else if (item.getTitleRes() == StringRes.stopAfterOn) {
            AudioController.getInstance().dispatchCustomEvent(StopAfterEvent.of(true));
        } else if (item.getTitleRes() == StringRes.stopAfterOff) {
            AudioController.getInstance().dispatchCustomEvent(StopAfterEvent.of(false));
        }
    }
}
