package app.gallery.ui2;

import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * The select page of one album's content; MediaSelectPage hides the file names there (its sort
 * dialog gets 0 instead of 1).
 */
public abstract class AlbumDetailPage extends MediaSelectPage {

    public AlbumDetailPage(BaseGalleryActivity activity, PageFactory pageFactory) {
        super(activity, pageFactory);
    }
}
