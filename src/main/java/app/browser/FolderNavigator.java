/*
 * Tracks the folder shown by the subtitle browser, starting at a virtual root of depth 0. Depth 1
 * entries are the storage roots from StorageUtils, the first marked as internal storage; deeper
 * entries inherit that mark and take their parent's depth plus one. openFolder and backToParent
 * move the current folder, and getChildren lists it afresh on each call, filtered by the config.
 */
package app.browser;

import android.content.Context;

import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.StorageUtils;

/**
 * Walks the device folders for the subtitle browser: the top level lists the storage roots (the
 * primary one first), below that the folders first and then the subtitle files, each by name.
 */
public class FolderNavigator {

    private final Context context;
    private final SubtitleBrowserConfig config;
    /**
     * The virtual root has an empty path and depth 0; getChildren and backToParent key on that
     * depth rather than on a real folder.
     */
    private final FolderFile root = new FolderFile("", "", 0, true, true);
    private FolderFile current = root;

    public FolderNavigator(Context context, SubtitleBrowserConfig config) {
        this.context = context;
        this.config = config;
    }

    public FolderFile getCurrentFolder() {
        return current;
    }

    /** Enters the folder; false when it is no folder or cannot be read. */
    public boolean openFolder(FolderFile folder, boolean fromUser) {
        // fromUser is not read; a file, or a folder the app cannot read, leaves the current folder
        // unchanged.
        if (!folder.isDirectory() || !new File(folder.getPath()).canRead()) {
            return false;
        }
        current = folder;
        return true;
    }

    /** Goes up one level; false at the top. */
    public boolean backToParent(FolderFile folder) {
        if (folder.getDepth() == 0) {
            return false;
        }
        if (folder.getDepth() == 1) {
            current = root;
        } else {
            // Below depth 1 the parent is rebuilt from the path: from /storage/x/a/b at depth 3 it
            // goes to /storage/x/a at depth 2.
            current = new FolderFile(new File(folder.getPath()).getParentFile(), folder.getDepth() - 1, folder.isInternalStorage());
        }
        return true;
    }

    public List<FolderFile> getChildren() {
        List<FolderFile> children = new ArrayList<>();
        if (current.getDepth() == 0) {
            List<String> roots = StorageUtils.getStorageRoots(context);
            for (int i = 0; i < roots.size(); i++) {
                children.add(new FolderFile(new File(roots.get(i)), 1, i == 0));
            }
            return children;
        }
        File[] files = new File(current.getPath()).listFiles();
        // listFiles gives null when the folder is missing or cannot be listed, which yields an
        // empty list.
        if (files == null) {
            return children;
        }
        List<File> dirs = new ArrayList<>();
        List<File> subtitles = new ArrayList<>();
        for (File file : files) {
            if (config.accept(file)) {
                (file.isDirectory() ? dirs : subtitles).add(file);
            }
        }
        // Case-insensitive order, so "apple" sorts before "Banana" although plain string order
        // puts "B" before "a".
        Collections.sort(dirs, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(subtitles, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File dir : dirs) {
            children.add(new FolderFile(dir, current.getDepth() + 1, current.isInternalStorage()));
        }
        for (File subtitle : subtitles) {
            children.add(new FolderFile(subtitle, current.getDepth() + 1, current.isInternalStorage()));
        }
        return children;
    }
}
