/*
 * Shows sticker groups in a vertical list backed by GroupAdapter. The data comes from
 * ResourceManager.getStickers through the base class's startLoad, loadData and onDataLoaded steps.
 * The list loads once when the view is created, ResourceManager.refreshStickers is then requested,
 * and each StickerUpdateEvent reloads it. A result for request code 37 refreshes the adapter's
 * checks and passes the returned group name to ShopActivity.useResource.
 */
package frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupAdapter;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import base.BaseFragment;
import decoration.GridSpacingDecoration;
import event.StickerUpdateEvent;
import org.greenrobot.eventbus.Subscribe;
import app.res.IdRes;
import app.res.LayoutIds;
import resource.ResourceManager;
import app.util2.DensityUtils;

public class StickerFragment extends BaseFragment {
    private GroupAdapter stickerAdapter;

    @Override
    protected boolean usesEventBus() {
        // onStickerUpdate is marked @Subscribe and relies on this returning true.
        return true;
    }


    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_sticker;
    }

    @Override
    protected Object loadData(Object argument) {
        return ResourceManager.getStickers();
    }


    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(IdRes.recycler_view);
        stickerAdapter = new GroupAdapter((ShopActivity) activity, StickerFragment.this, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        int decoration = DensityUtils.dp2px(activity, 8.0F);
        // The same 8dp value is used for every spacing argument of the decoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(decoration, false, true, decoration, decoration));
        recyclerView.setAdapter(stickerAdapter);
        // Triggers the first load through the same path as an update event.
        onStickerUpdate(null);
        ResourceManager.refreshStickers();
    }

    @Override
    protected void onDataLoaded(Object argument, Object data) {
        // A null result leaves the groups already shown in place.
        if (data == null) {
            return;
        }
        ResourceBean stickerBean = (ResourceBean) data;
        stickerAdapter.setGroups(stickerBean.getStickers());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 37 with RESULT_OK is handled. The adapter checks are refreshed before
        // the group named by "key_use_group" is passed to ShopActivity with type 1.
        if (requestCode == 37) {
            if (resultCode == FragmentActivity.RESULT_OK) {
                stickerAdapter.refreshChecks();
                String groupName = data.getStringExtra("key_use_group");
                ((ShopActivity) activity).useResource(1, groupName);
            }
        }
    }

    @Subscribe
    public void onStickerUpdate(StickerUpdateEvent event) {
        startLoad();
    }

}
