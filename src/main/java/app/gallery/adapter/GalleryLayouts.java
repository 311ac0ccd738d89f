package app.gallery.adapter;

import com.prisario.browser.R;

public final class GalleryLayouts {

}
