package com.prisario.photoeditor.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of shop fonts.
 */
public class FontEntityGroup {
    private final String name;
    private final List<FontEntity> fonts = new ArrayList<>();

    public FontEntityGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<FontEntity> getFonts() {
        return fonts;
    }
}
