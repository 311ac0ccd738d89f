/*
 * Page that shows one child page at a time inside its own FrameLayout and forwards most calls to
 * it. setChild detaches the previous child and attaches the new one to the container, which starts
 * that child's load. Menu getters, the root view, the empty action and menu clicks go straight to
 * the child. getImageIndex, isMultiSelect and isReady have fallbacks for when no child is set.
 */
package app.gallery.ui2;

import actionmenu.MenuItem2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class PageHost extends BaseAlbumPage {
    private final ViewGroup container;
    private BaseAlbumPage child;

    public PageHost(BaseGalleryActivity activity) {
        super(activity);
        this.container = new FrameLayout(activity);
        // The container is both this page's view and the parent of each child's view.
        this.view = container;
    }

    @Override
    public int getImageIndex(ImageEntity item) {
        // With no child, the index is 0 rather than the base class's -1.
        return child != null ? child.getImageIndex(item) : 0;
    }

    @Override
    public boolean isMultiSelect() {
        return child != null && child.isMultiSelect();
    }

    @Override
    public View getRootView() {
        // Like the menu getters, onEmptyAction and onMenuItemClick, this requires a child to be
        // set first.
        return child.getRootView();
    }

    @Override
    public void onEmptyAction() {
        child.onEmptyAction();
    }

    public BaseAlbumPage getChild() {
        return child;
    }

    public void setChild(BaseAlbumPage child) {
        if (this.child != null) {
            // The old child is detached first, so its view leaves the container and its pending
            // loads drop their results.
            this.child.onDetach();
        }
        this.child = child;
        child.attach(container);
    }

    @Override
    public void onDetach() {
        if (child != null) {
            // The child is detached before this page, so its tasks stop delivering before the
            // container leaves its parent.
            child.onDetach();
        }
        super.onDetach();
    }

    @Override
    public List<MenuItem2> getTopMenuItems() {
        return child.getTopMenuItems();
    }

    @Override
    public List<MenuItem2> getSelectMenuItems() {
        return child.getSelectMenuItems();
    }

    @Override
    public List<MenuItem2> getGroupMenuItems() {
        return child.getGroupMenuItems();
    }

    @Override
    public List<MenuItem2> getBottomMenuItems() {
        return child.getBottomMenuItems();
    }

    @Override
    public List<MenuItem2> getOverflowMenuItems() {
        return child.getOverflowMenuItems();
    }

    @Override
    public List<MenuItem2> getImageMenuItems() {
        return child.getImageMenuItems();
    }

    @Override
    public List<MenuItem2> getPreviewMenuItems() {
        return child.getPreviewMenuItems();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        child.onMenuItemClick(item, anchor);
    }

    @Override
    public boolean isReady() {
        return child != null && child.isReady();
    }
}
