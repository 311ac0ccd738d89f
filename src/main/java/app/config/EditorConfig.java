package app.config;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.prisario.browser.R;

import app.bridge.GalleryDataSource;
import app.bridge.GalleryDataSourceImpl;
import app.database2.PhotoDatabase;
import gallery.media.EventBusHolder;
import menu.MenuEntry;
import util.AppContext;

/**
 * Settings of the photo editor module: where shop resources are stored, where the gallery images
 * come from, what happens when an image was saved, and whether the material shop is shown.
 */
public class EditorConfig {
    private String resourcePath;
    private GalleryDataSource dataSource = new GalleryDataSourceImpl();
    private final ImageSource imageSource = new ImageSource();
    private final EditorCallback editorCallback = new EditorCallback();
    private final Options options = new Options();
    private final CollageOptions collageOptions = new CollageOptions();
    private final Features features = new Features();
    private final MirrorMenu mirrorMenu = new MirrorMenu();
    private final FitConfig fitConfig = new FitConfig();
    private final FreestyleMenu freestyleMenu = new FreestyleMenu();

    /** Shop resources live in "editor" below the app's files folder unless set otherwise. */
    public String getResourcePath() {
        if (resourcePath == null) {
            resourcePath = new File(AppContext.getInstance().getContext().getFilesDir(), "editor").getAbsolutePath();
        }
        return resourcePath;
    }

    public EditorConfig setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        return this;
    }

    public GalleryDataSource getDataSource() {
        return dataSource;
    }

    public EditorConfig setDataSource(GalleryDataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    public ImageSource getImageProvider() {
        return imageSource;
    }

    public ImageSource getImageLoader() {
        return imageSource;
    }

    public EditorCallback getEditorCallback() {
        return editorCallback;
    }

    public EventBusHolder getMediaManager() {
        return EventBusHolder.getInstance();
    }

    public Options getOptions() {
        return options;
    }

    public CollageOptions getCollageOptions() {
        return collageOptions;
    }

    public FitConfig getFitConfig() {
        return fitConfig;
    }

    public MirrorMenu getMirrorMenu() {
        return mirrorMenu;
    }

    public Features getFeatures() {
        return features;
    }

    /** Tabs of the freestyle editor's tool panel (FreestyleToolPanel). */
    public FreestyleMenu getMenu() {
        return freestyleMenu;
    }

    /** Tools of a selected collage cell, by action code (see CollageToolPanel). */
    public static class CollageOptions {
        public List<MenuEntry> getToolItems() {
            List<MenuEntry> items = new ArrayList<>();
            items.add(new MenuEntry(1, android.R.drawable.ic_menu_rotate, R.string.editor_tool_adjust));
            items.add(new MenuEntry(0, android.R.drawable.ic_menu_revert, R.string.editor_tool_swap));
            items.add(new MenuEntry(10, android.R.drawable.ic_menu_gallery, R.string.editor_tool_replace));
            items.add(new MenuEntry(2, android.R.drawable.ic_menu_edit, R.string.editor_tool_edit));
            items.add(new MenuEntry(9, android.R.drawable.ic_menu_crop, R.string.editor_tool_crop));
            items.add(new MenuEntry(3, android.R.drawable.ic_media_rew, R.string.editor_tool_left));
            items.add(new MenuEntry(4, android.R.drawable.ic_media_ff, R.string.editor_tool_right));
            items.add(new MenuEntry(5, android.R.drawable.arrow_up_float, R.string.editor_tool_up));
            items.add(new MenuEntry(6, android.R.drawable.arrow_down_float, R.string.editor_tool_down));
            items.add(new MenuEntry(7, android.R.drawable.ic_menu_zoom, R.string.editor_tool_zoom_in));
            items.add(new MenuEntry(8, android.R.drawable.ic_menu_zoom, R.string.editor_tool_zoom_out));
            items.add(new MenuEntry(11, android.R.drawable.ic_menu_delete, R.string.editor_tool_delete));
            return items;
        }

        /** Tabs of a picture sticker's panel (CollageTabsPanel): type 0 its edit page, 1 its filters, 2 text style. */
        public List<MenuEntry> getStickerMenus() {
            List<MenuEntry> menus = new ArrayList<>();
            menus.add(new MenuEntry(0, 0, R.string.background));
            menus.add(new MenuEntry(1, 0, R.string.filter));
            menus.add(new MenuEntry(2, 0, R.string.text));
            return menus;
        }
    }

    /**
     * Pages of the mirror tool: type 0 the flat (2D) reflections, type 1 the 3D ones. The 3D page
     * needs overlay pictures that the app does not ship, so it is not offered.
     */
    /** Tabs of the border tool: type 0 the colour border, type 1 the frames. */
    public static class FitConfig {
        public List<MenuEntry> getBorderTabs() {
            List<MenuEntry> tabs = new ArrayList<>();
            tabs.add(new MenuEntry(0, 0, R.string.editor_tool_border));
            tabs.add(new MenuEntry(1, 0, R.string.editor_tool_frame));
            return tabs;
        }
    }

    public static class MirrorMenu {
        public List<MenuEntry> getEntries() {
            List<MenuEntry> entries = new ArrayList<>();
            entries.add(new MenuEntry(0, 0, R.string.editor_mirror_2d));
            return entries;
        }
    }

    /** Tabs of the freestyle tool panel: type 0 the pen, type 1 the adjust filters, type 2 the text. */
    public static class FreestyleMenu {
        public List<MenuEntry> getEntries() {
            List<MenuEntry> entries = new ArrayList<>();
            entries.add(new MenuEntry(0, 0, R.string.pen));
            entries.add(new MenuEntry(1, 0, R.string.editor_tool_adjust));
            entries.add(new MenuEntry(2, 0, R.string.text));
            return entries;
        }
    }

    public static class Features {
        private boolean navigationEnabled;

        /** Whether the collage's tool strip also offers the companion app. */
        public boolean isNavigationEnabled() {
            return navigationEnabled;
        }

        public Features setNavigationEnabled(boolean navigationEnabled) {
            this.navigationEnabled = navigationEnabled;
            return this;
        }
    }

    /** The gallery's images and groups as the editor screens ask for them; reads go to the data source. */
    public class ImageSource {
        public List<ImageEntity> getAllImages() {
            return dataSource.getImages();
        }

        public List<ImageEntity> loadImages() {
            return dataSource.getImages();
        }

        public List<GroupEntity> getGroups() {
            return dataSource.getGroups();
        }

        public List<GroupEntity> getBuckets() {
            return dataSource.getGroups();
        }

        public List<GroupEntity> loadGroups() {
            return dataSource.getGroups();
        }

        public List<ImageEntity> getGroupImages(GroupEntity group) {
            return dataSource.getGroupImages(group);
        }

        public List<ImageEntity> getBucketImages(GroupEntity group) {
            return dataSource.getGroupImages(group);
        }

        public List<ImageEntity> loadGroupImages(GroupEntity group) {
            return dataSource.getGroupImages(group);
        }

        /** The photos the "all photos" group (bucket 14) lists: every gallery image. */
        public List<ImageEntity> getSelectedImages() {
            return dataSource.getImages();
        }
    }

    /** Keeps the editor's image list in step with what was saved. */
    public static class EditorCallback {
        public void notifyImageSaved(ImageEntity image, boolean overwrite) {
            PhotoDatabase.getInstance().insertImage(image);
        }
    }

    public static class Options {
        private boolean shopEnabled = true;

        public boolean isShopEnabled() {
            return shopEnabled;
        }

        public Options setShopEnabled(boolean shopEnabled) {
            this.shopEnabled = shopEnabled;
            return this;
        }

        /** Tabs of the photo editor's tool panel (ToolPanelManager): type 0 basic, 1 colour filters, 2 extra. */
        public List<MenuEntry> getTabEntries() {
            List<MenuEntry> entries = new ArrayList<>();
            entries.add(new MenuEntry(0, 0, R.string.tab_item_ALL));
            entries.add(new MenuEntry(1, 0, R.string.tab_item_COLOR));
            entries.add(new MenuEntry(2, 0, R.string.tab_item_EXTRA));
            return entries;
        }
    }
}
