/*
 * Builds its view in code: a strip of group tabs over a strip of sticker thumbnails, each in a
 * horizontal scroll view. Groups are the subdirectories of the sticker directory, read from disk
 * on each refresh, and the recent tab always comes first. currentGroup carries the selected tab
 * across rebuilds, so refreshData can redraw the tabs and reopen the same group.
 */
package panel;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.CollageActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.template.LabeledIndexHolder;
import resource.UrlConstants;
import sticker.LocalStickerLoader;

/**
 * Sticker panel of the collage: the downloaded sticker groups (one tab each, recent stickers
 * first); tapping a sticker posts it (LabeledIndexHolder: index 1, path) for the editor to add.
 */
public class GroupPanel extends SubPanel {
    /**
     * Key of the recent-stickers tab; showGroup reads LocalStickerLoader.getRecent() for it
     * instead of a directory.
     */
    private static final String RECENT = "";
    private LinearLayout tabs;
    private LinearLayout stickers;
    private String currentGroup = RECENT;

    public GroupPanel(CollageActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
        tabs = new LinearLayout(activity);
        tabScroll.addView(tabs);
        root.addView(tabScroll);
        HorizontalScrollView stickerScroll = new HorizontalScrollView(activity);
        stickers = new LinearLayout(activity);
        stickerScroll.addView(stickers);
        root.addView(stickerScroll);
        return root;
    }

    private File groupsDir() {
        return new File(UrlConstants.STICKER_DIR);
    }

    private List<String> getGroups() {
        List<String> groups = new ArrayList<>();
        File[] dirs = groupsDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Plain files at the top level are skipped; the order is whatever listFiles
                // returns, and a missing or unreadable directory gives no groups.
                if (dir.isDirectory()) groups.add(dir.getName());
            }
        }
        return groups;
    }

    public boolean hasGroup(String groupName) {
        return getGroups().contains(groupName);
    }

    /** Shows the panel; the first time (or when asked) its data is (re)loaded. */
    public void init(boolean active, boolean reload) {
        show(active, true);
        // On the first call show has just created the view, so tabs has no children and the data
        // loads even when reload is false.
        if (reload || tabs.getChildCount() == 0) {
            refreshData();
        }
    }

    public void refreshData() {
        // Before the first show the views do not exist yet and the call does nothing.
        if (tabs == null) {
            return;
        }
        tabs.removeAllViews();
        addTab(RECENT, activity.getString(com.prisario.browser.R.string.editor_recent_stickers));
        for (String group : getGroups()) {
            addTab(group, group);
        }
        showGroup(currentGroup);
    }

    private void addTab(final String group, String title) {
        TextView tab = new TextView(activity);
        tab.setText(title);
        // 10 dp in pixels: at density 2.0 this gives 20 px on each side.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(group);
            }
        });
        tabs.addView(tab);
    }

    public void selectGroup(String groupName) {
        // The refresh first redraws the previous group, then the requested one replaces it; a name
        // with no directory shows an empty strip.
        refreshData();
        showGroup(groupName);
    }

    public void refreshRecent() {
        if (RECENT.equals(currentGroup)) {
            showGroup(RECENT);
        }
    }

    /** A cut-out was made and may now be among the stickers. */
    public void onCutoutResult() {
        refreshData();
    }

    private void showGroup(String group) {
        // Set before the null check, so a group chosen before the view exists is the one
        // refreshData opens later.
        currentGroup = group;
        if (stickers == null) {
            return;
        }
        stickers.removeAllViews();
        List<String> paths = new ArrayList<>();
        if (RECENT.equals(group)) {
            paths.addAll(LocalStickerLoader.getRecent());
        } else {
            File[] files = new File(groupsDir(), group).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) paths.add(file.getPath());
                }
            }
        }
        // 56 dp thumbnails: at density 3.0 each is 168 px square.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        for (final String path : paths) {
            ImageView item = new ImageView(activity);
            // Each file is decoded at full size on the calling thread, one per thumbnail.
            item.setImageBitmap(BitmapFactory.decodeFile(path));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new LabeledIndexHolder(1, path));
                }
            });
            stickers.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }
}
