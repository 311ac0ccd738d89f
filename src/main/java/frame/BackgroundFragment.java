/*
 * Shows the background groups as a vertical list of GroupAdapter rows with 8 dp spacing, in a
 * full-screen fragment. The list is filled whenever data arrives through onLoadFinished, and the
 * fragment reloads both when its view is first built and on every BackgroundUpdateEvent it
 * receives. The value 0 handed to GroupAdapter is the same one passed to useGroup after the shop
 * result, so both sides refer to the same kind of group.
 */
package frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupAdapter;

import base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import decoration.GridSpacingDecoration;

import event.BackgroundUpdateEvent;

import app.res.IdRes;
import app.resources.LayoutRes;

import resource.ResourceManager;

import app.util2.DensityUtils;
import android.app.Activity;

public class BackgroundFragment extends BaseFragment {

    private GroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_group_list;
    }

    @Override
    protected Object loadData(Object param) {
        return ResourceManager.loadBackgrounds();
    }

    @Override
    protected void onInitView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(IdRes.recycler_view);
        // The host is cast to ShopActivity, so this fragment only works inside that activity; the
        // same cast is repeated in onActivityResult.
        adapter = new GroupAdapter((ShopActivity) hostActivity, this, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        int spacing = DensityUtils.dp2px(hostActivity, 8.0f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, false, true, spacing, spacing));
        recyclerView.setAdapter(adapter);
        // Calls the event handler directly with null to start the first load; the handler never
        // reads its argument, so null is fine here.
        onBackgroundUpdate(null);
        ResourceManager.updateBackgrounds();
    }

    @Override
    protected void onLoadFinished(Object param, Object data) {
        // A null result leaves the groups already shown in place instead of clearing the list.
        if (data == null) return;
        ResourceBean resourceBean = (ResourceBean) data;
        adapter.setGroups(resourceBean.getBackgrounds());
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 37 is acted on; any other code or a cancelled
        // result is left to the base class call above.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            // Check marks are redrawn before the group is applied, so the list matches the new
            // state.
            adapter.refreshChecks();
            String groupName = data.getStringExtra("key_use_group");
            ((ShopActivity) hostActivity).useGroup( 0, groupName);
        }
    }

    @Subscribe
    public void onBackgroundUpdate(final BackgroundUpdateEvent event) {
        reloadData();
    }
}
