/*
 * Hosts a tabbed bottom panel whose pages are three long-lived sub-panels acting on the same
 * TemplateViewGroup. selectTabs rebuilds the page and title lists for a requested type, configures
 * the tab appearance and pager, then opens the page that type names. currentPanel follows the
 * selected page and receives back presses, visibility changes and the hide step. showPanel and
 * hidePanel also disable and re-enable swapping on the template view while the panel is open.
 */
package photoeditor.template;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.MirrorPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import indicator.TabIndicator;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PhotoEditorLauncher;
import menu.MenuEntry;
import base.BasePanel;
import res.R;
import tabpage.TabPage;
import app.util2.DensityUtils;

public class TemplateTabPanel extends BasePanel implements View.OnClickListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager tabPager;
    /**
     * The three page panels are built once in initViews and reused by every selectTabs call.
     */
    private BaseBottomSheet firstTabPanel;
    private TemplateFilterPanel secondTabPanel;
    private TemplateGridPanel thirdTabPanel;
    /**
     * Index-aligned with tabTitles: entry i of each list describes the same page.
     */
    private final List<TabPage> tabPanels = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private TabPage currentPanel;

    public TemplateTabPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        initViews();
    }

    public void initViews() {
        ImageView closeButton = contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        
        tabLayout = contentView.findViewById(R.id.tabLayout);
        tabPager = contentView.findViewById(R.id.viewPager);
        
        firstTabPanel = new BaseBottomSheet(activity, templateView);
        secondTabPanel = new TemplateFilterPanel(activity, templateView);
        thirdTabPanel = new TemplateGridPanel(activity, templateView);
        
        tabPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the page being selected is marked visible; the filter and grid pages that
                // are not selected are hidden.
                currentPanel = tabPanels.get(position);
                for (TabPage panel : tabPanels) {
                    if (panel == currentPanel) {
                        if (panel instanceof BaseBottomSheet) {
                            ((BaseBottomSheet) panel).setEditMode(false);
                        } else if (panel instanceof TemplateFilterPanel) {
                            ((TemplateFilterPanel) panel).setPanelVisible(true);
                        } else if (panel instanceof TemplateGridPanel) {
                            ((TemplateGridPanel) panel).setPanelVisible(true);
                        }
                    } else if (panel instanceof BaseBottomSheet) {
                        ((BaseBottomSheet) panel).setEditMode(false);
                    } else if (panel instanceof TemplateFilterPanel) {
                        ((TemplateFilterPanel) panel).setPanelVisible(false);
                    } else if (panel instanceof TemplateGridPanel) {
                        ((TemplateGridPanel) panel).setPanelVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the pages from scratch on every call. Types 100–102 take their tabs from the
     * configured menu entries, where entry types 0, 1 and 2 add the first, second and third panel.
     * Types 103–105 show a single fixed tab.
     */
    public void selectTabs(int type) {
        tabPanels.clear();
        tabTitles.clear();
        
        if (type == 100 || type == 101 || type == 102) {
            List<MenuEntry> menuEntries = PhotoEditorLauncher.getConfig().getTemplateConfig().getMenuEntries();
            for (MenuEntry menuEntry : menuEntries) {
                if (menuEntry.getType() == 0) {
                    tabPanels.add(firstTabPanel);
                } else if (menuEntry.getType() == 1) {
                    tabPanels.add(secondTabPanel);
                } else if (menuEntry.getType() == 2) {
                    tabPanels.add(thirdTabPanel);
                }
                tabTitles.add(activity.getString(menuEntry.getTitleRes()));
            }
        } else if (type == 103) {
            tabPanels.add(firstTabPanel);
            tabTitles.add(activity.getString(R.string.menu_template));
        } else if (type == 104) {
            tabPanels.add(secondTabPanel);
            tabTitles.add(activity.getString(R.string.filter));
        } else if (type == 105) {
            tabPanels.add(thirdTabPanel);
            tabTitles.add(activity.getString(R.string.frame));
        }
        
        // Each tab uses a custom view titled from tabTitles at the same position.
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(activity).inflate(R.layout.tab_item, tab.view, false);
                TextView titleText = tabView.findViewById(R.id.tv_title);
                titleText.setText(tabTitles.get(position));
                
                // A single tab is shown as a plain title
                if (tabPanels.size() == 1) {
                    titleText.setTextColor(Color.WHITE);
                    titleText.setTextSize(16.0f);
                    tabView.setBackground(null);
                }
                tab.setCustomView(tabView);
            }
        });
        
        // Several tabs get a 60×2 dp indicator; a single tab gets a fully transparent drawable,
        // because ColorDrawable(0) has zero alpha.
        if (tabPanels.size() > 1) {
            tabLayout.setSelectedTabIndicator(new TabIndicator(activity, DensityUtils.dpToPx(activity, 60.0f), 
                    DensityUtils.dpToPx(activity, 2.0f)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(0));
        }
        
        MirrorPagerAdapter pagerAdapter = new MirrorPagerAdapter(activity, tabPanels, tabTitles);
        tabPager.setAdapter(pagerAdapter);
        tabPager.setScrollable(false);
        tabPager.setAnimation(false);
        tabLayout.setupWithViewPager(tabPager);
        
        // Opens the page the type names. For example, type 104 leaves tabPanels as
        // [secondTabPanel], so indexOf gives 0 and the filter page is shown.
        if (type == 100) {
            currentPanel = firstTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        } else if (type == 101) {
            currentPanel = secondTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        } else if (type == 102) {
            currentPanel = thirdTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        } else if (type == 103) {
            currentPanel = firstTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        } else if (type == 104) {
            currentPanel = secondTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        } else if (type == 105) {
            currentPanel = thirdTabPanel;
            tabPager.setCurrentItem(tabPanels.indexOf(currentPanel));
        }
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dpToPx(activity, 148.0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_menu_tab;
    }

    @Override
    public void onClick(View view) {
        activity.closeMenu();
    }

    @Override
    public void hidePanel() {
        // Swapping is allowed again once the panel closes. The first panel is sent a back press,
        // while the filter and grid panels are just marked hidden.
        templateView.setSwapEnabled(true);
        if (currentPanel instanceof BaseBottomSheet) {
            currentPanel.onBackPressed();
        } else if (currentPanel instanceof TemplateFilterPanel) {
            ((TemplateFilterPanel) currentPanel).setPanelVisible(false);
        } else if (currentPanel instanceof TemplateGridPanel) {
            ((TemplateGridPanel) currentPanel).setPanelVisible(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go to whichever page is current; this assumes selectTabs has already set
        // currentPanel.
        return currentPanel.onBackPressed();
    }

    @Override
    public void showPanel() {
        // Swapping stays off while the panel is open. Each page is told the panel is shown, and
        // the current filter or grid page is marked visible.
        templateView.setSwapEnabled(false);
        for (TabPage panel : tabPanels) {
            panel.onPanelShown();
        }
        if (currentPanel instanceof TemplateFilterPanel) {
            ((TemplateFilterPanel) currentPanel).setPanelVisible(true);
        } else if (currentPanel instanceof TemplateGridPanel) {
            ((TemplateGridPanel) currentPanel).setPanelVisible(true);
        }
    }
}
