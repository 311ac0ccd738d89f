package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.view.fastscroll.FastScrollRecyclerView;

/**
 * Fast-scroll list of the gallery (on the ijoysoftlib fast scroller) that shows an empty view in
 * its place while the adapter has no items, and tells whether the scroll thumb is being dragged.
 */
public class GalleryRecyclerView extends FastScrollRecyclerView {

    private View emptyView;
    private boolean fastScrollEnabled = true;
    private boolean thumbPress;

    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        super(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        super.setFastScrollEnabled(enabled);
    }

    /** True while a touch that started on the fast-scroll thumb strip is down. */
    public boolean isThumbPress() {
        return thumbPress;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int width = Math.max(getScrollBarWidth(), getResources().getDisplayMetrics().densityDpi / 8);
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            thumbPress = fastScrollEnabled && (rtl ? ev.getX() <= width : ev.getX() >= getWidth() - width);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            thumbPress = false;
        }
        return handled;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The pages keep the list hidden until its first load sets the empty view; from then on
        // the list and the placeholder take turns.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
