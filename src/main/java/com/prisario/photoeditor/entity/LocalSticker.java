package com.prisario.photoeditor.entity;

/**
 * An entry of the local sticker list: a section title (title set, no path) or a sticker (path set,
 * no title).
 */
public class LocalSticker {
    private final String title;
    private final String path;

    public LocalSticker(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
