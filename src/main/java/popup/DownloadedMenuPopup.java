/*
 * A bottom-anchored popup with a single Select item. Choosing it closes the popup and dispatches
 * EditModeEvent.create(true, 1) through AudioController.
 */
package popup;

import com.prisario.browser.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.BottomAnchorPopup;
import app.event.EditModeEvent;
import app.playback.AudioController;
import app.popup.ListItem;

/**
 * Menu of the download screen's completed page: select.
 */
public class DownloadedMenuPopup extends BottomAnchorPopup {

    public DownloadedMenuPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<ListItem> createItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(ListItem.ofTitleRes(R.string.select));
        return items;
    }

    @Override
    protected void onItemSelected(ListItem item) {
        // The item is not checked, since Select is the only one offered.
        popupWindow.dismiss();
        AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(true, 1));
    }
}
