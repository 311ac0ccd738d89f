/*
 * Hosts a tabbed tool panel over a FreeStyleView. Three sub-panels are created once, and
 * showTabsForMode chooses which of them appear in a non-swiping pager and which is selected.
 * activeTab follows the selection, and hidePanel, showPanel and handleBack forward to it. A page
 * listener calls each tab's own visibility setter whenever the page changes.
 */
package app.freestyle.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.MirrorPagerAdapter;
import app.bridge.PhotoEditorLauncher;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import base.BasePanel;
import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;
import menu.MenuEntry;
import app.util2.DensityUtils;
import indicator.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class FreestyleToolPanel extends BasePanel implements View.OnClickListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;

    private ExtendTabLayout tabLayout;
    private NoScrollViewPager tabPager;
    /**
     * tabs and tabTitles are parallel lists: index i of each describes the same pager page and
     * tab.
     */
    private final List<BasePanel> tabs = new ArrayList<BasePanel>();
    private final List<String> tabTitles = new ArrayList<String>();
    /**
     * Stays null until showTabsForMode selects a mode from 100 to 105 or a page is selected.
     * handleBack dereferences it without a check.
     */
    private BasePanel activeTab;

    // 支持的面板
    private BrushTab penTab;
    private FilterAdjustPanel shapeTab;
    private TextTab textTab;

    public FreestyleToolPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
    }

    public void initViews() {
        rootView.findViewById(IdRes.btn_close).setOnClickListener(this);
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        tabPager = rootView.findViewById(IdRes.view_pager);

        // 以下是所支持的所有工具面板
        penTab = new BrushTab(activity, freeStyleView);
        shapeTab = new FilterAdjustPanel(activity, freeStyleView);
        textTab = new TextTab(activity, freeStyleView);

        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the new tab, then calls each tab's visibility setter with a value chosen
                // by whether it is the selected one.
                FreestyleToolPanel.this.activeTab = tabs.get(position);
                for (BasePanel panel : tabs) {
                    if (panel == activeTab) {
                        if (panel instanceof BrushTab) {
                            ((BrushTab) panel).setPanelVisible(false);
                        } else if (panel instanceof FilterAdjustPanel) {
                            ((FilterAdjustPanel) panel).setAdjustBarVisible(true);
                        } else if (panel instanceof TextTab) {
                            ((TextTab) panel).setPanelVisible(true);
                        }
                    } else {
                        // 隐藏未选中的标签页
                        if (panel instanceof BrushTab) {
                            ((BrushTab) panel).setPanelVisible(false);
                        } else if (panel instanceof FilterAdjustPanel) {
                            ((FilterAdjustPanel) panel).setAdjustBarVisible(false);
                        } else if (panel instanceof TextTab) {
                            ((TextTab) panel).setPanelVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Modes 100–102 build tabs from the configured menu (type 0 pen, 1 shape, 2 text). Modes
     * 103–105 show a single fixed tab. Any other mode leaves both lists empty.
     */
    public void showTabsForMode(int mode) {
        // 构建模块对象和模块标题
        tabs.clear();
        tabTitles.clear();
        // 同时支持多个模块
        if (mode == 100 || mode == 101 || mode == 102) {
            // 按配置的菜单构建标签页
            for (MenuEntry menu : PhotoEditorLauncher.getConfig().getMenu().getEntries()) {
                int menuType = menu.getType();
                if (menuType == 0) {
                    tabs.add(penTab);
                } else if (menuType == 1) {
                    tabs.add(shapeTab);
                } else if (menuType == 2) {
                    tabs.add(textTab);
                }
                tabTitles.add(activity.getString(menu.getTitleRes()));
            }
        } else if (mode == 103) {
            tabs.add(penTab);
            tabTitles.add(activity.getString(StringIds2.pen));
        } else if (mode == 104) {
            tabs.add(shapeTab);
            tabTitles.add(activity.getString(StringIds2.shape));
        } else if (mode == 105) {
            tabs.add(textTab);
            tabTitles.add(activity.getString(StringIds2.text));
        }

        // 每个模块生成对应的自定义Tab文字
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            // With a single tab the title is white at 16sp and has no background, so it reads as a
            // heading rather than a selectable tab.
            @Override // position是经过上面的过滤后的索引
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(activity).inflate(StringIds.item_tab, tab.view, false);
                TextView tabTitle = tabView.findViewById(IdRes.tab_title);
                tabTitle.setText(tabTitles.get(position));
                if (tabs.size() == 1) {
                    tabTitle.setTextColor(Color.WHITE);
                    tabTitle.setTextSize(16);
                    tabView.setBackground(null);
                }
                tab.setCustomView(tabView);
            }
        });

        // 更新指示器
        if (tabs.size() > 1) {
            tabLayout.setSelectedTabIndicator(new TabIndicator(activity,
                    DensityUtils.dpToPx(activity, 60), DensityUtils.dpToPx(activity, 2)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(Color.TRANSPARENT));
        }

        MirrorPagerAdapter pagerAdapter = new MirrorPagerAdapter(activity, tabs, tabTitles);
        tabPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through tab taps or setCurrentItem.
        tabPager.setScrollable(false);
        tabPager.setAnimation(false);
        tabLayout.setupWithViewPager(tabPager);

        // 模块选中方式
        if (mode == 100) {
            activeTab = penTab;
            tabPager.setCurrentItem(tabs.indexOf(penTab));
        } else if (mode == 101) {
            activeTab = shapeTab;
            tabPager.setCurrentItem(tabs.indexOf(shapeTab));
        } else if (mode == 102) {
            activeTab = textTab;
            tabPager.setCurrentItem(tabs.indexOf(textTab));
        } else if (mode == 103) {
            activeTab = penTab;
            tabPager.setCurrentItem(tabs.indexOf(penTab));
        } else if (mode == 104) {
            activeTab = shapeTab;
            tabPager.setCurrentItem(tabs.indexOf(shapeTab));
        } else if (mode == 105) {
            activeTab = textTab;
            tabPager.setCurrentItem(tabs.indexOf(textTab));
        }
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dpToPx(activity, 148);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.layout_tool_panel;
    }

    // 关闭面板
    @Override
    public void onClick(View view) {
        // The close button is the only view wired to this listener.
        activity.closePanel();
    }

    // 面板隐藏时，同时隐藏当前标签页
    @Override
    public void hidePanel() {
        // A BrushTab is closed through its handleBack. The other two only have their bars or
        // panels hidden.
        if (activeTab instanceof BrushTab) {
            ((BrushTab) activeTab).handleBack();
        } else if (activeTab instanceof FilterAdjustPanel) {
            ((FilterAdjustPanel) activeTab).setAdjustBarVisible(false);
        } else if (activeTab instanceof TextTab) {
            ((TextTab) activeTab).setPanelVisible(false);
        }
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public boolean handleBack() {
        return activeTab.handleBack();
    }

    // 刷新所有标签页并恢复当前标签页
    @Override
    public void showPanel() {
        // Every tab is refreshed, but only the active FilterAdjustPanel or TextTab has its bar or
        // panel shown again.
        for (BasePanel panel : tabs) {
            panel.refresh();
        }
        if (activeTab instanceof FilterAdjustPanel) {
            ((FilterAdjustPanel) activeTab).setAdjustBarVisible(true);
        } else if (activeTab instanceof TextTab) {
            ((TextTab) activeTab).setPanelVisible(true);
        }
    }
}
