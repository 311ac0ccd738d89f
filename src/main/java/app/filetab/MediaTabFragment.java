/*
 * Media tab with its own title and a three-column grid, whose action runs without a confirmation
 * step.
 */
package app.filetab;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.event.AppGroup;
import app.selmevio.AppInfoFactory;
import app.resources.StringRes;

import com.prisario.deepcleanmodel.activity.ActivityFileBaseTab;

import org.greenrobot.eventbus.Subscribe;

public class MediaTabFragment extends FileFragment {

    @Override
    protected String getTabKey() {
        return "media";
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(StringRes.t);
    }

    @Override
    protected void showDeleteDialog() {
        if (activity instanceof ActivityFileBaseTab) {
            ((ActivityFileBaseTab) activity).cleanApps(adapter.getSelectedApps());
        }
    }

    @Override
    protected void setupLayoutManager(RecyclerView recyclerView) {
        // Three columns replace the base class's vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    @Override
    @Subscribe
    public void onEvent(AppGroup appGroup) {
        // Same removal and rebind as the base handler, annotated again for EventBus on this class.
        AppInfoFactory.removeAllItems(appInfos, appGroup.getApps());
        adapter.setApps(appInfos);
        adapter.notifySelectionChanged();
    }
}
