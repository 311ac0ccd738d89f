package app.gallery.adapter;

import com.prisario.browser.R;

public final class GalleryLayouts {
    public static final int itemPickGroup = R.layout.item_pick_group;
}
