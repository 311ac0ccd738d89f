package frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

import base.BaseFragment;
import event.FrameUpdateEvent;
import event.SetFrameEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import helper.StringHelper;
import app.res.IdRes;
import app.res.LayoutIds;
import resource.ResourceManager;
import tab.TabMediator;

/**
 * The collage's frame tool, put in the activity's fragment container: one FrameFragment page per
 * frame type of the shop index. The pages read and set the collage's frame through getFrame and
 * setFrame.
 */
public class DoodleFragment extends BaseFragment {
    private CollageActivity collageActivity;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FrameBean frameBean;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return com.prisario.browser.R.layout.fragment_collage_frame;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        collageActivity = (CollageActivity) context;
    }

    @Override
    protected Object loadData(Object argument) {
        return ResourceManager.getFrames();
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        viewPager = rootView.findViewById(IdRes.view_pager);
        onFrameUpdate(null);
        ResourceManager.refreshFrames();
    }

    @Override
    protected void onDataLoaded(Object argument, Object data) {
        if (data == null) {
            return;
        }
        this.frameBean = (FrameBean) data;
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return FrameFragment.newInstance(getFramesByType(frameBean.getTypes().get(position).getType()));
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

    private ArrayList<FrameBean.Frame> getFramesByType(String type) {
        ArrayList<FrameBean.Frame> list = new ArrayList<>();
        for (FrameBean.Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                list.add(frame);
            }
        }
        return list;
    }

    /** The frame the collage shows; null for none. */
    public FrameBean.Frame getFrame() {
        return collageActivity.getCurrentFrame();
    }

    /** Shows the frame on the collage (null takes it off) and tells the pages to move their check mark. */
    public void setFrame(FrameBean.Frame frame) {
        collageActivity.setCollageFrame(frame);
        EventBus.getDefault().post(new SetFrameEvent());
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent event) {
        startLoad();
    }
}
