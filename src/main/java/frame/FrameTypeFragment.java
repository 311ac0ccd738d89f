/*
 * Builds one tab and one page per frame type. The FrameBean comes from ResourceManager.getFrames
 * through the base class's startLoad, loadData and onDataLoaded sequence. onDataLoaded installs a
 * FragmentStateAdapter whose pages are FrameListFragment instances, each holding the frames of one
 * type. A TabMediator labels the tabs with names from StringHelper.getTypeName. A FrameUpdateEvent
 * repeats the whole load, which replaces both the adapter and the tab labels.
 */
package frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

import base.BaseFragment;
import event.FrameUpdateEvent;
import org.greenrobot.eventbus.Subscribe;
import helper.StringHelper;
import app.res.IdRes;
import app.res.LayoutIds;
import resource.ResourceManager;
import tab.TabMediator;

public class FrameTypeFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FrameBean frameBean;

    @Override
    protected boolean usesEventBus() {
        // onFrameUpdate is marked @Subscribe and depends on this returning true.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_frame;
    }

    @Override
    protected Object loadData(Object argument) {
        return ResourceManager.getFrames();
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        viewPager = rootView.findViewById(IdRes.view_pager);
        // Runs the same load an update event triggers, so cached frames show at once;
        // refreshFrames is then requested.
        onFrameUpdate(null);
        ResourceManager.refreshFrames();
    }

    @Override
    protected void onDataLoaded(Object argument, Object data) {
        // A null result keeps whatever pages were already installed.
        if (data == null) {
            return;
        }
        this.frameBean = (FrameBean) data;
        // Each load installs a new adapter, so every page is rebuilt from the latest frameBean.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Pages follow the order of getTypes, and each one receives only the frames whose
                // type string equals that entry's type.
                return createPage(getFramesByType(frameBean.getTypes().get(position).getType()));
            }
        });
        new TabMediator(tabLayout, viewPager, new TabMediator.TabConfigurator() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(activity).inflate(LayoutIds.item_shop_tab, tab.view, false);
                TextView textView = tabView.findViewById(IdRes.title);
                textView.setText(StringHelper.getTypeName(activity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(tabView);
            }
        }).attach();
    }

    /** The page of one frame type. */
    protected Fragment createPage(ArrayList<FrameBean.Frame> frames) {
        return FrameListFragment.newInstance(frames);
    }

    /**
     * A linear scan over all frames. A type with no matching frames gives an empty list, which
     * produces an empty page.
     */
    private ArrayList<FrameBean.Frame> getFramesByType(String type) {
        ArrayList<FrameBean.Frame> list = new ArrayList<>();
        for (FrameBean.Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                list.add(frame);
            }
        }
        return list;
    }


    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent event) {
        startLoad();
    }
}
