/*
 * Text view that acts as a drop-down: it shows the selected entry's text with an arrow icon at its
 * end and, on click, opens a popup menu listing every entry. Picking a different item updates the
 * index and text, then notifies the registered item listener. setSelection changes the index
 * without notifying. The popup is rebuilt on each click from the current entries.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;

import menu.MenuPopup;
import app.res.DrawableRes;
import res.DrawableCache;

import java.util.ArrayList;
import java.util.List;

import popup.PopupItem;

/**
 * 自定义下拉列表控件
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    private String[] entries;
    private int selectedIndex;
    private AdapterView.OnItemClickListener itemClickListener;
    private Drawable arrowIcon;
    private ListPopup popup;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // The arrow is wrapped so that setTextColor can tint it later. If the cached drawable is
        // missing, the spinner shows no arrow.
        Drawable drawable = DrawableCache.getDrawable(getContext(), DrawableRes.spinnerArrow);
        if (drawable != null) {
            arrowIcon = DrawableCompat.wrap(drawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);
        }
        setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }

    private void updateText() {
        // An index outside the entries shows empty text, for example three entries with index 3 or
        // -1.
        if (entries != null && selectedIndex >= 0 && selectedIndex < entries.length) {
            setText(entries[selectedIndex]);
        } else {
            setText("");
        }
    }

    public int getSelection() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        if (entries != null) {
            // The context must be a BaseActivity or this cast throws. A fresh popup is built on
            // each click and replaces the reference that is dismissed on detach.
            popup = new ListPopup((BaseActivity) getContext());
            popup.show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setEntries(String[] entries) {
        // The current index is kept, so a new, shorter array may leave it out of range and show
        // empty text.
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int entriesResourceId) {
        setEntries(getContext().getResources().getStringArray(entriesResourceId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowIcon != null) {
            // Setting the drawables again makes the view pick up the retinted arrow.
            DrawableCompat.setTint(arrowIcon, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);
        }
    }

    private class ListPopup extends MenuPopup {

        public ListPopup(BaseActivity activity) {
            super(activity, true);

        }

        @Override
        protected List<PopupItem> createMenuItems() {
            List<PopupItem> menuItemList = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                menuItemList.add(PopupItem.create(i).setTitle(entries[i]));
            }
            return menuItemList;
        }

        @Override
        protected void onMenuItemClick(PopupItem menuItem) {
            dismiss();
            // Item ids are entry indices, so picking the current entry again only dismisses the
            // popup.
            if (selectedIndex != menuItem.getId()) {
                selectedIndex = menuItem.getId();
                updateText();
                if (itemClickListener != null) {
                    // No adapter or view is passed; position and id are both the entry index.
                    itemClickListener.onItemClick(null, null, menuItem.getId(), menuItem.getId());
                }
            }
        }
    }
}
