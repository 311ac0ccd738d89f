package com.prisario.gallery.module.video.subtitle.entity;

import java.io.File;

/**
 * A folder or subtitle file in the subtitle browser; depth 0 is the list of storage roots, depth 1
 * a storage root. Two entries are equal when their paths are.
 */
public class FolderFile {

    private final String path;
    private final String name;
    private final int depth;
    private final boolean directory;
    private final boolean internalStorage;

    public FolderFile(String path, String name, int depth, boolean directory, boolean internalStorage) {
        this.path = path;
        this.name = name;
        this.depth = depth;
        this.directory = directory;
        this.internalStorage = internalStorage;
    }

    public FolderFile(File file, int depth, boolean internalStorage) {
        this(file.getAbsolutePath(), file.getName(), depth, file.isDirectory(), internalStorage);
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /** The name shown in the subtitle list. */
    public String getTitle() {
        return name;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isInternalStorage() {
        return internalStorage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderFile && path != null && path.equals(((FolderFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
