/*
 * Hosts up to three tool panels (basic, colour filter, extra) in a tabbed pager that cannot be
 * swiped, inside the anchor view's tool layout. setupTabs rebuilds two lists, panels and
 * tabTitles, which stay in step by position. Tool types 100–102 take their tabs from the launcher
 * config; 103–105 get one fixed panel. setupTabs also picks the start page. After that, each page
 * change sets currentPanel and shows only that panel's controls that sit outside the pager. The
 * close button hands over to the activity's back handling.
 */
package app.editor.panel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.MirrorPagerAdapter;
import app.bridge.PhotoEditorLauncher;
import app.res.IdRes;
import app.res.StringIds;
import app.resources.StringRes;
import base.BasePanel;
import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;
import indicator.TabIndicator;
import menu.MenuEntry;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具面板管理器
 * 管理所有工具面板（基础、颜色滤镜、额外）的显示和切换
 */
public class ToolPanelManager implements View.OnClickListener {

    private PhotoEditorActivity activity;
    private ViewGroup panelContainer;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager pager;
    private StickerView stickerView;

    // 所有面板列表
    private final List<BasePanel> panels = new ArrayList<>();
    // 标签标题列表
    private final List<String> tabTitles = new ArrayList<>();
    
    private BasicPanel basicPanel;
    private ColorFilterPanel colorPanel;
    private ExtraPanel extraPanel;
    /**
     * Null until setupTabs or a page change sets it.
     */
    private BasePanel currentPanel;

    public ToolPanelManager(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        
        // 获取面板容器
        panelContainer = anchorView.findViewById(IdRes.toolPanelLayout);
        // Consumes all touches on the tool layout so they do not reach the views behind it.
        panelContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelContainer.findViewById(IdRes.toolPanelClose).setOnClickListener(this);
        tabLayout = panelContainer.findViewById(IdRes.tabLayout);
        pager = panelContainer.findViewById(IdRes.viewPager);
        // The three panels are built once and reused by every setupTabs call, so their state, such
        // as the colour filter selection, carries over.
        basicPanel = new BasicPanel(activity, anchorView, stickerView);
        colorPanel = new ColorFilterPanel(activity, anchorView, stickerView);
        extraPanel = new ExtraPanel(activity, anchorView, stickerView);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                // pageIndex indexes panels, the same list the adapter was built from.
                currentPanel = panels.get(pageIndex);
                updatePanelStates(true);
            }
        });
    }
    
    /**
     * 检查面板是否显示
     */
    public boolean isPanelShown() {
        return panelContainer != null && panelContainer.isShown();
    }
    
    /**
     * 检查当前面板是否激活
     */
    public boolean isCurrentPanelActive() {
        // Call only after setupTabs, which sets currentPanel.
        return currentPanel.isActive();
    }

    /**
     * 根据工具类型设置面板标签
     */
    public void setupTabs(int toolType) {
        // 清空现有面板和标签
        panels.clear();
        // Both lists are cleared together, and every branch below adds to them in pairs.
        tabTitles.clear();
        
        // 根据工具类型设置面板
        if (toolType == 100
                || toolType == 101
                || toolType == 102) {
            // Config entry type 0 maps to the basic panel, 1 to the colour panel and 2 to the
            // extra panel. Each entry also adds its title.
            List<MenuEntry> types = PhotoEditorLauncher.getConfig().getOptions().getTabEntries();
            for (MenuEntry type : types) {
                if (type.getType() == 0) {
                    panels.add(basicPanel);
                } else if (type.getType() == 1) {
                    panels.add(colorPanel);
                } else if (type.getType() == 2) {
                    panels.add(extraPanel);
                }
                tabTitles.add(activity.getString(type.getTitleRes()));
            }
        } else {
            // A tool type outside 100–105 leaves both lists empty.
            if (toolType == 103) {
                panels.add(basicPanel);
                tabTitles.add(activity.getString(StringRes.tab_item_ALL));
            } else if (toolType == 104) {
                panels.add(colorPanel);
                tabTitles.add(activity.getString(StringRes.tab_item_COLOR));
            } else if (toolType == 105) {
                panels.add(extraPanel);
                tabTitles.add(activity.getString(StringRes.tab_item_EXTRA));
            }
        }

            // 设置标签配置策略
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Inflated without attaching; setCustomView attaches it. position indexes
                // tabTitles.
                View customView = LayoutInflater.from(activity).inflate(StringIds.textTabItem,
                        tab.view, false);
                TextView title = customView.findViewById(IdRes.tabTitle);
                title.setText(tabTitles.get(position));
                // 如果只有一个面板，不显示选中状态
                if (panels.size() == 1) {
                    title.setTextColor(Color.WHITE);
                    title.setTextSize(16);
                    customView.setBackground(null);
                }
                tab.setCustomView(customView);
            }
        });
        
        // 设置标签指示器
        if (panels.size() > 1) {
            // With several tabs, the indicator is 60 dp wide and 2 dp high. A single tab gets a
            // transparent ColorDrawable(0), so no indicator shows.
            tabLayout.setSelectedTabIndicator(new TabIndicator(activity,
                    DensityUtils.dp2px(activity, 60),
                    DensityUtils.dp2px(activity, 2)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(0));
        }
        
        // 设置ViewPager适配器
        MirrorPagerAdapter adapter = new MirrorPagerAdapter(activity, panels, tabTitles);
        pager.setAdapter(adapter);
        // With swiping off, pages change only through the tabs or setCurrentItem.
        pager.setScrollable(false);
        pager.setAnimation(false);
        tabLayout.setupWithViewPager(pager);
        // currentPanel is set here too, not left to onPageSelected. That callback need not fire
        // when the page does not change, for example when the start index is 0.
        if (toolType == 100) {
            currentPanel = basicPanel;
            pager.setCurrentItem(panels.indexOf(basicPanel));
        } else if (toolType == 101) {
            currentPanel = colorPanel;
            pager.setCurrentItem(panels.indexOf(colorPanel));
        } else if (toolType == 102) {
            currentPanel = extraPanel;
            pager.setCurrentItem(panels.indexOf(extraPanel));
        } else if (toolType == 103) {
            currentPanel = basicPanel;
            pager.setCurrentItem(panels.indexOf(basicPanel));
        } else if (toolType == 104) {
            currentPanel = colorPanel;
            pager.setCurrentItem(panels.indexOf(colorPanel));
        } else if (toolType == 105) {
            currentPanel = extraPanel;
            pager.setCurrentItem(panels.indexOf(extraPanel));
        }
    }
    
    /**
     * 显示或隐藏面板
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            panelContainer.setVisibility(View.VISIBLE);
        } else {
            panelContainer.setVisibility(View.GONE);
        }
        // Showing the container shows only the current panel's outside controls. Hiding it hides
        // every panel's controls.
        updatePanelStates(visible);
    }
    
    // 为 true 时只显示当前面板的控件，否则全部隐藏
    private void updatePanelStates(boolean currentPanelOnly) {
        if (currentPanelOnly) {
            for (BasePanel panel : panels) {
                if (panel == currentPanel) {
                    // Each subclass has its own setPanelVisible, which is why each panel is cast
                    // to its own type.
                    if (panel instanceof BasicPanel) {
                        ((BasicPanel) panel).setPanelVisible(true);
                    } else if (panel instanceof ColorFilterPanel) {
                        ((ColorFilterPanel) panel).setPanelVisible(true);
                    } else if (panel instanceof ExtraPanel) {
                        ((ExtraPanel) panel).setPanelVisible(true);
                    }
                } else {
                    if (panel instanceof BasicPanel) {
                        ((BasicPanel) panel).setPanelVisible(false);
                    } else if (panel instanceof ColorFilterPanel) {
                        ((ColorFilterPanel) panel).setPanelVisible(false);
                    } else if (panel instanceof ExtraPanel) {
                        ((ExtraPanel) panel).setPanelVisible(false);
                    }
                }
            }
        } else {
            // Hides the controls of every panel, current one included.
            for (BasePanel panel : panels) {
                if (panel instanceof BasicPanel) {
                    ((BasicPanel) panel).setPanelVisible(false);
                } else if (panel instanceof ColorFilterPanel) {
                    ((ColorFilterPanel) panel).setPanelVisible(false);
                } else if (panel instanceof ExtraPanel) {
                    ((ExtraPanel) panel).setPanelVisible(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the activity's back handling rather than just hiding the container.
        activity.onBackPressed();
    }
}
