/*
 * A bottom-anchored popup with three items. Select dispatches EditModeEvent.create(true, 0)
 * through AudioController, and both remaining items dispatch a TogglePauseEvent.
 */
package popup;

import com.prisario.browser.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.BottomAnchorPopup;
import app.event.EditModeEvent;
import app.event.TogglePauseEvent;
import app.playback.AudioController;
import app.popup.ListItem;

/**
 * Menu of the download screen's downloading page: select, pause all, start all.
 */
public class DownloadingMenuPopup extends BottomAnchorPopup {

    public DownloadingMenuPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(ListItem.ofTitleRes(R.string.select));
        items.add(ListItem.ofTitleRes(R.string.pause_all));
        items.add(ListItem.ofTitleRes(R.string.start_all));
        return items;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        popupWindow.dismiss();
        // Items are told apart by their title resource, so these ids must match the ones added in
        // createItems.
        if (item.getTitleRes() == R.string.select) {
            AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(true, 0));
        } else {
            // Anything other than Select is pause all or start all: pause_all gives
            // TogglePauseEvent.create(true) and start_all gives create(false).
            AudioController.getInstance().dispatchCustomEvent(TogglePauseEvent.create(item.getTitleRes() == R.string.pause_all));
        }
    }
}
