/*
 * Gathers the gallery adapters' item layout resource ids as constants under short names.
 */
package app.gallery.adapter;

import com.prisario.browser.R;

public final class GalleryLayouts {
    public static final int itemPickGroup = R.layout.item_pick_group;
    public static final int itemAlbum = R.layout.item_album;
    public static final int itemAlbumHeader = R.layout.item_album_header;
}
