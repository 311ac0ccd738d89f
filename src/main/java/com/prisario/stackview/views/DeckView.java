package com.prisario.stackview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Card stack of the open tabs: one card (DeckChildView) per item of the callback's data, laid out
 * top to bottom in a scrolling column, each card partly covering the one before it. A tap on a
 * card selects its item; its close button dismisses it (the owner removes the item from its data
 * and calls refresh()).
 */
public class DeckView<T> extends ScrollView {
    /** Dark card colours when true; read when cards are (re)built. */
    public boolean nightMode;
    /** While true, refresh() does nothing; the owner ends a batch with notifyDataSetChanged(). */
    public boolean batchUpdating;

    private final LinearLayout column;
    private final HashMap<T, DeckChildView<T>> taskViewMap = new HashMap<>();
    private Callback<T> callback;

    public DeckView(Context context) {
        this(context, null);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initialize(Callback<T> callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    /** The card of each item currently shown. */
    public HashMap<T, DeckChildView<T>> getTaskViewMap() {
        return taskViewMap;
    }

    public void refresh() {
        if (!batchUpdating) {
            notifyDataSetChanged();
        }
    }

    /** Rebuilds the column from the callback's data, keeping the cards of items still there. */
    public void notifyDataSetChanged() {
        if (callback == null) {
            return;
        }
        ArrayList<T> data = callback.getData();
        Iterator<Map.Entry<T, DeckChildView<T>>> iterator = taskViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, DeckChildView<T>> entry = iterator.next();
            if (data == null || !data.contains(entry.getKey())) {
                iterator.remove();
                callback.unloadViewData(entry.getValue(), entry.getKey());
            }
        }
        column.removeAllViews();
        if (data == null || data.isEmpty()) {
            callback.onEmpty();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int cardHeight = (int) (260 * density);
        int overlap = (int) (170 * density);
        for (int i = 0; i < data.size(); i++) {
            T item = data.get(i);
            DeckChildView<T> child = taskViewMap.get(item);
            if (child == null) {
                child = new DeckChildView<>(getContext(), this);
                taskViewMap.put(item, child);
            }
            child.setNightMode(nightMode);
            child.key = item;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
            if (i > 0) {
                params.topMargin = -overlap;
            }
            column.addView(child, params);
            callback.loadViewData(new WeakReference<>(child), item);
        }
    }

    /** Scrolls so the card at index is at the top; an index out of range does nothing. */
    public void scrollToChild(int index) {
        if (index < 0 || index >= column.getChildCount()) {
            return;
        }
        final View child = column.getChildAt(index);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, child.getTop());
            }
        });
    }

    void onChildClicked(DeckChildView<T> child) {
        if (callback != null && child.getKey() != null) {
            callback.onItemSelected(child.getKey());
        }
    }

    void onChildDismissed(DeckChildView<T> child) {
        int index = column.indexOfChild(child);
        if (callback != null && child.getKey() != null && index >= 0) {
            callback.onItemDismissed(child.getKey(), index);
        }
    }

    public interface Callback<T> {
        ArrayList<T> getData();

        void loadViewData(WeakReference<DeckChildView<T>> reference, T item);

        void unloadViewData(DeckChildView<T> view, T item);

        void onItemSelected(T item);

        /** position is the item's index in getData() before the owner removes it. */
        void onItemDismissed(T item, int position);

        void onEmpty();
    }
}
