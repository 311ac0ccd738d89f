/*
 * Turns a text view into a dropdown. A click opens a list popup anchored to it that shows the
 * string entries, and picking a different row updates the shown text and notifies the item
 * listener. The chosen index is kept in selection, and updateText shows the matching entry, or
 * empty text when there are no entries or the index is out of range. The popup and its adapter are
 * created on the first click and reused afterwards.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.graphics.drawable.DrawableCompat;

import res.DrawableCache;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;

import theme.ThemeManager;

import app.util2.DensityUtils;

public class CustomInterfaceSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String[] entries;
    private int selection;
    private ListPopupWindow popupWindow;
    private Drawable arrowDrawable;
    private AdapterView.OnItemClickListener itemClickListener;

    public CustomInterfaceSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnClickListener(this);
        // The arrow drawable is kept in a field so setTextColor can later apply a color to the
        // same drawable.
        arrowDrawable = DrawableCompat.r(DrawableCache.getDrawable(getContext(), DrawableRes.spinner_arrow));
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
    }

    // No popup state listener is ever retained, so this always yields null.
    static PopupStateChangeListener getPopupStateChangeListener(CustomInterfaceSpinner spinner) {
        return null;
    }

    public int getSelection() {
        return selection;
    }

    public void onClick(View view) {
        // The popup is created once, so its theme-based background is fixed at that moment and
        // does not follow later theme changes.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().isDarkTheme() ? 0xFF28292D : 0xFFFFFFFF));
            popupWindow.setAdapter(new ItemAdapter());
        }
        ListPopupWindow popupWindow = this.popupWindow;
        popupWindow.A(this);
        popupWindow.N(getWidth());
        popupWindow.i(DensityUtils.dp2px(getContext(), 4.0f));
        // The listener is set again on each click, and row clicks arrive in onItemClick below.
        popupWindow.setOnItemClickListener(this);
        popupWindow.M(selection);
        if (!popupWindow.a()) {
            popupWindow.show();
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                CustomInterfaceSpinner.getPopupStateChangeListener(CustomInterfaceSpinner.this);
            }
        });
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The popup closes on any row click. The text update and listener call happen only when a
        // different index is chosen, so picking the current row again is silent.
        popupWindow.dismiss();
        if (selection != position) {
            selection = position;
            updateText();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapterView, view, position, id);
            }
        }
    }

    public void setEntries(String[] strArr) {
        entries = strArr;
        // New entries are shown at the existing index, so an index kept from before may now point
        // at a different string.
        updateText();
    }

    public void setEntriesResourceId(int resId) {
        setEntries(getContext().getResources().getStringArray(resId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnPopupStateChangeListener(PopupStateChangeListener popupStateChangeListener) {
    }

    public void setSelection(int selection) {
        // There is no range check here. An out-of-range index only shows empty text, and the item
        // listener is not called.
        this.selection = selection;
        updateText();
    }

    public void setTextColor(int color) {
        // The arrow takes the same color as the text so the two stay matched.
        DrawableCompat.n(arrowDrawable, color);
        super.setTextColor(color);
    }

    private void updateText() {
        // This guards null entries and both ends of the range; for example, selection 3 with 3
        // entries shows empty text.
        if (entries == null || selection < 0 || selection >= entries.length) {
            setText("");
        } else {
            setText(entries[selection]);
        }
    }

    public interface PopupStateChangeListener {
    }

    private class ItemAdapter extends BaseAdapter {
        public int getCount() {
            // With no entries the popup lists zero rows.
            if (entries != null) {
                return entries.length;
            }
            return 0;
        }

        public Object getItem(int position) {
            if (entries != null) {
                return entries[position];
            }
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), LayoutRes.spinner_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(IdRes.spinner_item_text);
            textView.setText(entries[position]);
            // The text color is read from the current theme on every bind, so rows follow theme
            // changes even though the popup background does not.
            textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
            return convertView;
        }
    }
}
