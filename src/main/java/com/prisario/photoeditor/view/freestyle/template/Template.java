package com.prisario.photoeditor.view.freestyle.template;

import java.util.List;

/** A freestyle arrangement: one layout a photo. */
public class Template {
    private final List<LayoutInfo> layoutInfo;

    public Template(List<LayoutInfo> layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public List<LayoutInfo> getLayoutInfo() {
        return layoutInfo;
    }
}
