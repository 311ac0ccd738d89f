/*
 * Media tab that shows items in a three-column grid, reports the "media" tab key, and uses an
 * alternative layout in device mode 3; its event handler repeats the base removal.
 */
package app.filetab;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.event.AppGroup;
import app.selmevio.AppInfoFactory;
import app.resources.LayoutRes;
import app.util.DeviceUtil;

import org.greenrobot.eventbus.Subscribe;

public class ImageTabProvider extends FileFragment {

    @Override
    protected int getLayoutId() {
        // Modes 0 to 2 and any unlisted mode keep the base layout; only mode 3 switches.
        switch (DeviceUtil.getMode()) {
            case 0:
            case 1:
            case 2:
                return super.getLayoutId();
            case 3:
                return LayoutRes.v;
            default:
                return super.getLayoutId();
        }
    }

    @Override
    protected String getTabKey() {
        return "media";
    }

    @Override
    protected void setupLayoutManager(RecyclerView recyclerView) {
        // Three columns replace the base class's vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    @Override
    @Subscribe
    public void onEvent(AppGroup appGroup) {
        AppInfoFactory.removeAllItems(appInfos, appGroup.getApps());
        adapter.setApps(appInfos);
        adapter.notifySelectionChanged();
    }
}
