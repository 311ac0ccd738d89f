package com.prisario.gallery.view.recyclerview;

/**
 * Drag callback for group lists: drag works only while the list is selectable.
 */
public class GroupTouchCallback extends DragCallback {

    public GroupTouchCallback(PositionFilter filter) {
        super(filter);
    }

    public void setSelectable(boolean selectable) {
        setDragEnabled(selectable);
    }
}
