/*
 * Text view that acts as a spinner. It shows the selected entry with a tinted arrow and opens an
 * ActionMenu of all entries on click, each menu id being the entry's index. Picking a different
 * item updates the selection and text, then calls the optional AdapterView listener with the index
 * as both position and id and a null parent and view. Entries and selection are set independently,
 * and the text stays empty while the selection falls outside the entries.
 */
package com.prisario.gallery.view;

import actionmenu.ActionMenu;
import actionmenu.MenuItem2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.res.DrawableRes;

import com.prisario.gallery.base.BaseActivity;

import res.DrawableCache;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, ActionMenu.ActionListener {
    /**
     * Keeps the most recently opened popup so it can be dismissed when this view detaches.
     */
    private CustomSpinner.PopupSpinner popup;
    private String[] entries;
    /**
     * Wrapped with DrawableCompat so setTextColor can tint the arrow to the text colour.
     */
    private Drawable arrowDrawable;
    /**
     * Index into entries, starting at 0. Out-of-range values blank the text instead of failing.
     */
    private int selection;
    private AdapterView.OnItemClickListener itemClickListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        Drawable drawable = DrawableCache.getDrawable(getContext(), DrawableRes.spinner_arrow);
        if (drawable != null) {
            arrowDrawable = DrawableCompat.wrap(drawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private void updateText() {
        // For example, with 3 entries a selection of 3 or -1 shows empty text.
        if (entries != null && selection >= 0 && selection < entries.length) {
            setText(entries[selection]);
        } else {
            setText("");
        }
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public void onClick(View v) {
        // The popup is built only when entries exist, because getMenuItems reads entries.length.
        // The context must be a BaseActivity or the cast throws ClassCastException.
        if (entries != null) {
            popup = new PopupSpinner((BaseActivity) getContext(), this);
            popup.show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popup != null) {
            popup.onDismiss();
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        // Picking the item that is already selected does nothing, so the listener fires only on a
        // real change.
        if (selection != item.getMenuId()) {
            selection = item.getMenuId();
            updateText();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, null, item.getMenuId(), item.getMenuId());
            }
        }
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int resId) {
        setEntries(getContext().getResources().getStringArray(resId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * No range check here, so any int is stored and updateText decides whether it shows.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowDrawable != null) {
            DrawableCompat.setTint(arrowDrawable, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private class PopupSpinner extends ActionMenu {

        public PopupSpinner(BaseActivity activity, ActionMenu.ActionListener listener) {
            super(activity, listener);
        }

        @Override
        protected List<MenuItem2> getMenuItems() {
            List<MenuItem2> list = new ArrayList<>();
            // Each menu id equals the entry index, and onMenuItemClick stores it directly as the
            // selection.
            for (int i = 0; i < entries.length; i++) {
                list.add(MenuItem2.create(i, entries[i]));
            }
            return list;
        }
    }
}
