/*
 * Slide-in sticker store inside the parent panel's content view. Resource groups appear as icon
 * tabs, with one page per group. resetData calls the base class's startLoad. The overrides
 * loadDecorates and onGroupsLoaded supply the group list from ResourceManager and store it in
 * groups. refreshGroupList then copies it into groupList for the pager adapter. selectedGroup
 * tracks the visible page so its position can be restored after a reload. pendingGroupName holds a
 * group requested before any groups have arrived. The panel opens or closes by animating the
 * container's bottom margin.
 */
package app.editor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.bridge.PhotoEditorLauncher;
import app.res.IdRes;
import app.res.StringIds;
import app.resource.adapter.ResourceGroupAdapter;
import base.BaseStorePanel;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.viewpager.CustomTabLayout;
import com.lfj.common.view.viewpager.TabPagerMediator;
import doodle.fragment.EditorPanelHost;
import resource.DownloadHelper;
import resource.UrlConstants;
import resource.ResourceManager;
import loader.ImageLoader;
import util.SimpleAnimatorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸商店面板
 * 显示商店中的贴纸资源
 */
public class StickerStorePanel extends BaseStorePanel implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    private PhotoEditorActivity activity;
    private EditorPanelHost parentPanel;
    private StickerView stickerView;
    
    private ViewGroup container;
    private CustomTabLayout tabLayout;
    private ViewPager2 viewPager;
    private TabPagerMediator pagerHelper;
    private ConstraintLayout.LayoutParams containerParams;

    /**
     * Null until a load returns a list. onBindTab and selectGroupByName read it directly.
     */
    private List<ResourceBean.GroupBean> groups;
    /**
     * The one list given to the adapter. It is cleared and refilled, never replaced, so the
     * adapter keeps the same list object.
     */
    private List<ResourceBean.GroupBean> groupList = new ArrayList<>();
    /**
     * Set only while groups is null. refreshGroupList uses it once groups arrive, then clears it.
     */
    private String pendingGroupName;

    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    /**
     * Null until the pager reports a selected page.
     */
    private ResourceBean.GroupBean selectedGroup;
    private ResourceGroupAdapter pagerAdapter;

    public StickerStorePanel(PhotoEditorActivity activity, EditorPanelHost parentPanel, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.parentPanel = parentPanel;
        this.stickerView = stickerView;
        container = parentPanel.getContentView().findViewById(IdRes.stickerStoreLayout);
        // Consumes all touches so they do not pass through to the sticker view under the store.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        container.findViewById(IdRes.shopButton).setOnClickListener(this);
        container.findViewById(IdRes.shopButton)
                .setVisibility(PhotoEditorLauncher.getConfig().getOptions().isShopEnabled() ? View.VISIBLE : View.GONE);
        container.findViewById(IdRes.closeButton).setOnClickListener(this);
        tabLayout = container.findViewById(IdRes.tabLayout);
        viewPager = container.findViewById(IdRes.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        // Positions index groupList, the same list the adapter was given.
                        selectedGroup = groupList.get(position);
                    }
                });
        pagerAdapter = new ResourceGroupAdapter(activity, parentPanel);
        viewPager.setAdapter(pagerAdapter);
        pagerHelper = new TabPagerMediator(tabLayout, viewPager,
                        new TabPagerMediator.TabViewProvider() {
                            @Override
                            public int getTabLayoutId() {
                                return StringIds.stickerTabItem;
                            }

                            @Override
                            public void onBindTab(View tabView, int position) {
                                ImageView iconView = tabView.findViewById(IdRes.tabIcon);
                                ResourceBean.GroupBean group = groups.get(position);
                                // The cache file is named by the hash code of the group's
                                // background path under CACHE_DIR. The same path therefore always
                                // maps to the same file.
                                String localPath = UrlConstants.CACHE_DIR + group.getGroup_bg_url().hashCode();
                                File localFile = new File(localPath);
                                // A cached icon loads from disk. Otherwise the icon loads from the
                                // network, and a download with no listener fills the cache for
                                // later binds.
                                if (localFile.exists()) {
                                    ImageLoader.loadLocal(activity, localPath, iconView);
                                } else {
                                    ImageLoader.loadUrl(activity, UrlConstants.BASE_URL + group.getGroup_bg_url(), iconView);
                                    DownloadHelper.download(UrlConstants.BASE_URL + group.getGroup_bg_url(), localPath,
                                            true, (downloader.DownloadListener) null);
                                }
                            }
                        });
        pagerHelper.attach();
        // This one params object is changed on every animation frame and set back on the
        // container.
        containerParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
        // Created without values. setPanelShown sets the real start and end before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible as the show animation starts, so the container is laid out
                        // while sliding in.
                        container.setVisibility(View.VISIBLE);
                    }
                });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Gone only after the hide animation ends, so the slide-out stays visible.
                        container.setVisibility(View.GONE);
                    }
                });
        // groups is still null here, so the adapter starts with an empty list.
        refreshGroupList();
        resetData();
        ResourceManager.requestUpdate();
    }

    @Override
    protected Object loadDecorates(Object args) {
        // Returns null when ResourceManager has no bean yet. groups then becomes null and the
        // pager stays empty.
        ResourceBean resourceBean = ResourceManager.getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getDecorates();
        }
        return null;
    }

    @Override
    protected void onGroupsLoaded(Object args, Object result) {
        // Unchecked cast: the load result must be a List of GroupBean.
        groups = (List<ResourceBean.GroupBean>) result;
        refreshGroupList();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // For example, hiding a 300 px tall container animates the margin from 0 to -300 over 200
        // ms, so it slides down out of view.
        containerParams.bottomMargin = (Integer) animation.getAnimatedValue();
        container.setLayoutParams(containerParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.shopButton) {
            ShopActivity.openShop(parentPanel, 0, 2, false,
                    33);
        } else if (viewId == IdRes.closeButton) {
            // With no bitmap stickers placed, close closes the whole parent panel. Otherwise only
            // the store slides away and the stickers stay editable.
            if (stickerView.getBitmapStickerCount() == 0) {
                parentPanel.closePanel();
            } else {
                setPanelShown(false);
            }
        } 
    }

    public void refreshGroupList() {
        groupList.clear();
        if (groups != null) {
            groupList.addAll(groups);
        }
        pagerAdapter.setGroups(groupList);
        // A pending name is applied only once groups exist. Without one, the pager returns to
        // selectedGroup, found by indexOf in the refilled list.
        if (!TextUtils.isEmpty(pendingGroupName) && groups != null) {
            selectGroupByName(pendingGroupName);
            pendingGroupName = null;
        } else {
            viewPager.setCurrentItem(groupList.indexOf(selectedGroup), false);
        }
    }

    public void resetData() {
        startLoad();
    }

    /**
     * Picks the first group whose name equals groupName. Each group name must be non-null for the
     * equals call. The page change is posted to run after the current message. When groups have
     * not loaded yet, the name is stored for refreshGroupList.
     */
    public void selectGroupByName(String groupName) {
        if (groups != null) {
            for (ResourceBean.GroupBean group : groups) {
                if (group.getGroup_name().equals(groupName)) {
                    final int index = groups.indexOf(group);
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(index, false);
                        }
                    });
                    break;
                }
            }
        } else {
            pendingGroupName = groupName;
        }
    }
    
    public void setPanelShown(boolean show) {
        if (show) {
            // Cancels the opposite animator so the two never fight over the margin. Each run
            // starts from the current margin: a hide stopped at -150 makes show animate from -150
            // to 0.
            hideAnimator.cancel();
            showAnimator.setIntValues(containerParams.bottomMargin, 0);
            showAnimator.start();
        } else {
            showAnimator.cancel();
            // The target is minus the container's current height, so the hide is only as far as
            // the container is tall.
            hideAnimator.setIntValues(containerParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        }
    }

}
