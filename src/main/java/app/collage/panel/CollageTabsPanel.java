/*
 * Hosts the collage function area: a tab strip bound to a pager, used to switch between three
 * sticker-related panels. setupTabs fills the parallel panels and tabTitles lists from a group
 * code, builds a new pager adapter over them and selects the starting page. The page-change
 * listener and setVisible then both go through updatePanelVisibility, which toggles the controls
 * each panel keeps outside the pager. The three panel objects are created once in the constructor,
 * and every setupTabs call re-adds those same instances. setupTabs has to run before setVisible or
 * isCurrentPanelReady, because both read the lists and currentPanel that it fills.
 */
package app.collage.panel;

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
import app.res.R;
import base.BasePanel;
import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;
import indicator.TabIndicator;
import menu.MenuEntry;
import app.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图工具标签面板，用于在拼图编辑界面容纳并管理多个功能标签页
 */
public class CollageTabsPanel
        implements View.OnClickListener {
    private ViewGroup container;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private StickerView stickerView;
    private FileIcons fileIconsPanel;
    private StickerFilterPanel filterPanel;
    private TextPanel textPanel;
    /**
     * panels and tabTitles are parallel lists, where index i of each describes tab i. setupTabs
     * clears and refills them together, and the tab configuration strategy and the pager adapter
     * both read them by the same position.
     */
    private final List<BasePanel> panels = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private CollageActivity activity;

    /**
     * The panel whose page is selected. It is assigned only by setupTabs and by the page listener,
     * so it is null before the first setupTabs call.
     */
    private BasePanel currentPanel;
    /**
     * Finds the views under the function container and builds the three panels that share the
     * given sticker view. No tabs exist until setupTabs is called.
     */
    public CollageTabsPanel(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        container = activity.findViewById(R.id.container_collage_function);
        // The listener returns true for every event, so touches landing on the function area are
        // consumed here instead of reaching views behind it.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The cancel button is the only view registered with this click listener, and onClick
        // hands the press to the activity's back handling.
        container.findViewById(R.id.btn_collage_function_cancel).setOnClickListener(this);
        tabLayout = container.findViewById(R.id.tab_layout);
        viewPager = container.findViewById(R.id.view_pager);
        fileIconsPanel = new FileIcons(activity, stickerView);
        filterPanel = new StickerFilterPanel(activity, stickerView);
        textPanel = new TextPanel(activity, stickerView);

        // Only page selection is handled. It records the newly selected panel and reapplies
        // visibility so that panel's external controls match the page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes panels directly. This works because the adapter in setupTabs is
                // built over this same list.
                currentPanel = panels.get(position);
                updatePanelVisibility(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Panels keep some controls outside the pager, so changing the page alone does not switch
     * them. When visible is true, each panel is compared with currentPanel and its controls are
     * shown or hidden accordingly. When false, every panel's controls are hidden. The FileIcons
     * toolbar is passed false in every branch.
     */
    private void updatePanelVisibility(boolean visible) {
        if (visible) {
            for (BasePanel basePanel : panels) {
                if (basePanel == currentPanel) {
                    // Reference comparison against the shared instances, which are the same
                    // objects setupTabs adds to panels.
                    if (basePanel instanceof FileIcons) {
                        ((FileIcons) basePanel).setToolbarVisible(false);
                    } else if (basePanel instanceof StickerFilterPanel) {
                        ((StickerFilterPanel) basePanel).setContainerVisible(true);
                    } else if (basePanel instanceof TextPanel) {
                        ((TextPanel) basePanel).setPanelVisible(true);
                    }
                } else {
                    if (basePanel instanceof FileIcons) {
                        ((FileIcons) basePanel).setToolbarVisible(false);
                    } else if (basePanel instanceof StickerFilterPanel) {
                        ((StickerFilterPanel) basePanel).setContainerVisible(false);
                    } else if (basePanel instanceof TextPanel) {
                        ((TextPanel) basePanel).setPanelVisible(false);
                    }
                }
            }
        } else {
            // Path taken when setVisible(false) dismisses the whole function area.
            for (BasePanel basePanel : panels) {
                if (basePanel instanceof FileIcons) {
                    ((FileIcons) basePanel).setToolbarVisible(false);
                } else if (basePanel instanceof StickerFilterPanel) {
                    ((StickerFilterPanel) basePanel).setContainerVisible(false);
                } else if (basePanel instanceof TextPanel) {
                    ((TextPanel) basePanel).setPanelVisible(false);
                }
            }
        }
    }

    /**
     * isShown is false when the container or any ancestor is not visible, or when it is not
     * attached to a window.
     */
    public boolean isContainerShown() {
        return container != null && container.isShown();
    }
    /**
     * Delegates to the selected panel, which setupTabs or a page change must have set.
     */
    public boolean isCurrentPanelReady() {
        return currentPanel.isReady();
    }

    /**
     * Codes 100 to 102 build tabs from the configured sticker menu entries and differ only in
     * which panel starts selected. Codes 103 to 105 build a single tab for one panel with a fixed
     * title. Any other code leaves both lists empty. Example: code 101 with menu types [0, 1, 2]
     * gives three tabs and opens the filter page at index 1.
     */
    public void setupTabs(int tabGroup) {
        panels.clear();
        tabTitles.clear();
        if (tabGroup == 100 || tabGroup == 101 || tabGroup == 102) {
            List<MenuEntry> menuEntries = PhotoEditorLauncher.getConfig().getCollageOptions().getStickerMenus();
            for (MenuEntry menuEntry : menuEntries) {
                // Entry types 0, 1 and 2 map to the icon, filter and text panels. A title is added
                // for each entry after the type check.
                if (menuEntry.getType() == 0) {
                    panels.add(fileIconsPanel);
                } else if (menuEntry.getType() == 1) {
                    panels.add(filterPanel);
                } else if (menuEntry.getType() == 2) {
                    panels.add(textPanel);
                }
                tabTitles.add(activity.getString(menuEntry.getTitleRes()));
            }
        } else if (tabGroup == 103) {
            panels.add(fileIconsPanel);
            tabTitles.add(activity.getString(R.string.background));
        } else if (tabGroup == 104) {
            panels.add(filterPanel);
            tabTitles.add(activity.getString(R.string.filter));
        } else if (tabGroup == 105) {
            panels.add(textPanel);
            tabTitles.add(activity.getString(R.string.text));
        }
        // Each tab gets an inflated custom view whose label is read from tabTitles at the tab's
        // position. When there is only one tab, the label is restyled to white 16sp text with the
        // item background removed.
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View view = LayoutInflater.from(activity).inflate(R.layout.app_photo_editor_tab_item, tab.view, false);
                TextView textView = view.findViewById(R.id.tab_item_text);
                textView.setText(tabTitles.get(position));
                if (panels.size() == 1) {
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(16f);
                    view.setBackground(null);
                }
                tab.setCustomView(view);
            }
        });

        // The 60dp by 2dp indicator under the selected tab is used only when there are several
        // tabs. A single tab gets a transparent drawable instead.
        if (panels.size() > 1) {
            tabLayout.setSelectedTabIndicator(new TabIndicator(activity,
                    DensityUtils.dpToPx(activity, 60f), DensityUtils.dpToPx(activity, 2f)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(Color.TRANSPARENT));
        }
        // A new adapter is created on each call, so the pager reflects the lists just rebuilt
        // above.
        MirrorPagerAdapter pagerAdapter = new MirrorPagerAdapter(activity, panels, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        // setupWithViewPager links tab selection to pager pages, so tapping a tab changes the page
        // and fires the listener registered in the constructor.
        tabLayout.setupWithViewPager(viewPager);
        // Picks the starting page from the group code. For 100 to 102, indexOf returns the panel's
        // first position in the menu-driven list, so 102 with types [1, 2] gives index 1. For 103
        // to 105 the list holds a single panel, giving index 0.
        if (tabGroup == 100) {
            currentPanel = fileIconsPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        } else if (tabGroup == 101) {
            currentPanel = filterPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        } else if (tabGroup == 102) {
            currentPanel = textPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        } else if (tabGroup == 103) {
            currentPanel = fileIconsPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        } else if (tabGroup == 104) {
            currentPanel = filterPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        } else if (tabGroup == 105) {
            currentPanel = textPanel;
            viewPager.setCurrentItem(panels.indexOf(currentPanel));
        }
    }

    /**
     * When showing, every panel in the current list is refreshed before the container appears; the
     * filter panel, for example, rereads the current sticker's filter group. When hiding, the
     * container is removed from layout. Both paths then update each panel's external controls.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            for (BasePanel basePanel : panels) {
                basePanel.refresh();
            }
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        updatePanelVisibility(visible);
    }

    /**
     * Every click reaching here comes from the cancel button, so it is treated as back navigation.
     */
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
