/*
 * Hosts the border and frame panels in a non-swiping tabbed pager built from the configured border
 * tabs. It keeps the FitView's border type and image in step with the visible panel. Switching to
 * the border panel sets type 1 and drops a shown frame. Switching to the frame panel sets type 2
 * and re-merges the selected frame. The class also forwards picked colors and color reloads to the
 * border panel, and decides whether its width controls may show.
 */
package editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.MirrorPagerAdapter;

import base.BasePanel;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import doodle.fragment.EditorController;

import helper.BitmapMerger;
import common.ViewBitmaps;

import indicator.TabIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bridge.PhotoEditorLauncher;

import menu.MenuEntry;

import app.model.MediaRecord;

import app.res.IdRes;
import app.res.StringIds;

import app.util2.DensityUtils;

public class PanelTabs {
    private PhotoEditorActivity activity;
    private EditorController editorController;
    private FitView fitView;
    private BrushTab panelHost;
    private View rootView;
    private ExtendTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private BasePanel currentPanel;
    private List<BasePanel> panels;
    private List<String> panelTitles;
    private BorderPanel borderPanel;
    private FramePanel framePanel;

    public PanelTabs(PhotoEditorActivity activity, EditorController editorController, FitView fitView, BrushTab panelHost) {
        this.activity = activity;
        this.editorController = editorController;
        this.fitView = fitView;
        this.panelHost = panelHost;
        rootView = activity.getLayoutInflater().inflate(StringIds.panelTabs, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on empty parts of the panel from reaching the
                // views underneath.
                return true;
            }
        });

        panels = new ArrayList<>();
        panelTitles = new ArrayList<>();
        for (MenuEntry item : PhotoEditorLauncher.getConfig().getFitConfig().getBorderTabs()) {
            // Type 0 entries become the border panel, which gets this object as host, and type 1
            // entries become the frame panel, which gets the BrushTab. A title is added for every
            // entry.
            if (item.getType() == 0) {
                borderPanel = new BorderPanel(activity, editorController, fitView, this);
                panels.add(borderPanel);
            } else if (item.getType() == 1) {
                framePanel = new FramePanel(activity, editorController, fitView, panelHost);
                panels.add(framePanel);
            }
            panelTitles.add(activity.getString(item.getTitleRes()));
        }

        tabLayout = rootView.findViewById(IdRes.tabLayout);
        tabLayout.setTabConfigurationStrategy(new ExtendTabLayout.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(activity).inflate(StringIds.tabItem, tab.view, false);
                ((TextView) tabView.findViewById(IdRes.tabTitle)).setText(panelTitles.get(position));
                tab.setCustomView(tabView);
            }
        });
        int indicatorIn = DensityUtils.dp2px(activity, 60f);
        int indicatorHeight = DensityUtils.dp2px(activity, 2f);
        tabLayout.setSelectedTabIndicator(new TabIndicator(activity, indicatorIn, indicatorHeight));
        // The tab strip is hidden when there is only one panel.
        tabLayout.setVisibility(panels.size() > 1 ? View.VISIBLE : View.GONE);

        viewPager = rootView.findViewById(IdRes.viewPager);
        viewPager.setAdapter(new MirrorPagerAdapter(activity, panels, panelTitles));
        // With swiping and animation off, pages change only through the tabs.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        ViewBitmaps.setup(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPanelChanged is driven from onPageScrolled, so it runs on each scroll callback
                // rather than once per selection. Each run on the frame panel decodes and merges
                // the frame bitmaps again.
                onPanelChanged(panels.get(position));
            }

            public void onPageSelected(int position) {
            }
        });

        // This needs at least one configured tab; with none, get(0) throws. The constructor never
        // calls onPanelChanged, so the border type is left as the FitView holds it.
        currentPanel = panels.get(0);
    }

    public void addTo(FrameLayout container) {
        container.addView(rootView);
    }

    public void showIn(FrameLayout wrapper) {
        wrapper.bringChildToFront(rootView);
        // Bringing the root to the front also re-evaluates whether the border width controls may
        // show.
        updateBorderVisibility(true);
    }

    public void refreshBorderPanel() {
        if (borderPanel != null) {
            borderPanel.loadColors();
        }
    }

    // Border type 1 is the color border, 2 the frame border.
    public void onPanelChanged(BasePanel panel) {
        currentPanel = panel;
        if (panel instanceof BorderPanel) {
            // When a frame was shown, the merged frame image is replaced by the plain current
            // photo before the type becomes 1.
            if (fitView.getBorderType() == 2) {
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            }
            fitView.setBorderType(1);
            updateBorderVisibility(true);
        } else if (panel instanceof FramePanel) {
            fitView.setBorderType(2);
            // This re-applies the frame chosen earlier, or the plain photo when the no-frame entry
            // is selected.
            MediaRecord selected = framePanel.getSelectedFrame();
            if (selected != null) {
                Bitmap photo = activity.getCurrentBitmap();
                String dir = selected.getGenre() + File.separator;
                Bitmap icon = BitmapFactory.decodeFile(dir + selected.getThumbnailUrl());
                Bitmap cornerMask = BitmapFactory.decodeFile(selected.getGenre() + File.separator + selected.getArtist());
                Bitmap framed = BitmapMerger.merge(photo, icon, cornerMask);
                fitView.setBitmap(framed, true);
            } else {
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            }
            // The width controls belong to the color border, so they are hidden while the frame
            // panel is current.
            updateBorderVisibility(false);
        }
        editorController.onBorderChanged();
    }

    public void applyPickedColor(int color) {
        if (borderPanel != null) {
            borderPanel.applyPickedColor(color);
        }
    }

    public void updateBorderVisibility(boolean visible) {
        if (borderPanel != null) {
            // The width controls can show only while the border panel is current; otherwise they
            // are hidden whatever visible says.
            if (currentPanel == borderPanel) {
                borderPanel.updateBorderLayout(visible);
            } else {
                borderPanel.updateBorderLayout(false);
            }
        }
    }
}
