/*
 * Concrete ListPopup that takes its rows from the list passed in. It opens at a gravity the caller
 * chooses and reports the clicked row index to an optional listener once the popup has closed.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.browser.util.BrowserDialogs;

import java.util.List;

public class SelectPopup extends ListPopup {

    private final OnItemSelectedListener listener;
    private final List<Integer> items;
    private final int gravity;

    public SelectPopup(Context context, OnItemSelectedListener listener, int width,
                       int anchorOffset, List<Integer> items) {
        // The background resource comes from the theme through BrowserDialogs.
        super(context, BrowserDialogs.getThemeIconRes(), anchorOffset, width);
        this.listener = listener;
        this.gravity = width;
        this.items = items;
    }

    @Override
    protected List<Integer> getItems() {
        return items;
    }

    public void show(View anchorView, int xgravity) {
        View contentView = createListView();
        popupWindow.setContentView(contentView);
        int[] location = computeLocation(anchorView, popupWindow.getWidth());
        // Only the y from computeLocation is used, raised by 12 pixels; the x offset stays 0 and
        // xgravity sets the horizontal placement.
        popupWindow.showAtLocation(anchorView, xgravity, 0, location[1] - 12);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // super dismisses first, so the listener runs with the popup already closed.
        super.onItemClick(parent, view, position, id);
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int position);
    }
}
