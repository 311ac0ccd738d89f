/*
 * Builds a list-menu dialog from a DialogCallback config, with an optional title row above a
 * ListView of the item strings. createContent turns the config into the view tree. Before the list
 * is built, colours left at 0 are filled from their alternate names, and any colour still at 0
 * keeps the platform default. A row tap goes to onItemClickListener when one is set, and that
 * listener decides whether the menu closes; with none set, the dialog dismisses itself.
 */
package app.dialog3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list menu shown as a CommonBaseDialog: an optional title (with icon) above the items; a tap
 * runs onItemClickListener, which closes the menu itself (CommonBaseDialog.dismissAll()).
 */
public class BaseWebDialog extends CommonBaseDialog {

    protected BaseWebDialog(Context context, DialogCallback callback) {
        super(context, callback);
    }

    /**
     * Builds and shows the dialog in one step; the returned instance is already showing.
     */
    public static BaseWebDialog showDialog(Activity activity, DialogCallback callback) {
        BaseWebDialog dialog = new BaseWebDialog(activity, callback);
        dialog.show();
        return dialog;
    }

    @Override
    protected View createContent(Context context, CommonBaseDialog.DialogConfig config) {
        // The cast holds only for configs of DialogCallback type, such as DialogCallback.create or
        // Params.create; any other DialogConfig throws ClassCastException here.
        final DialogCallback callback = (DialogCallback) config;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (callback.backgroundColor != 0) {
            root.setBackgroundColor(callback.backgroundColor);
        }
        // Converts 16dp to pixels for the current density; on a 2.0-density screen pad is 32, so
        // the title gets 32px on three sides and 16px below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        // A null or empty title leaves out the whole title row, icon included, because the icon is
        // drawn inside the title TextView.
        if (!TextUtils.isEmpty(callback.title)) {
            TextView title = new TextView(context);
            title.setText(callback.title);
            title.setSingleLine(true);
            // Ellipsizing in the middle keeps both the start and the end of a long title visible.
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(pad, pad, pad, pad / 2);
            if (callback.titleColor != 0) title.setTextColor(callback.titleColor);
            if (callback.titleTextSize > 0) title.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.titleTextSize);
            if (callback.icon != null) {
                title.setCompoundDrawablePadding(pad / 2);
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(callback.icon, null, null, null);
            }
            root.addView(title);
        }
        // This writes into the config itself, so a reused DialogCallback keeps the copied colour
        // on later shows.
        if (callback.textColor == 0) callback.textColor = callback.itemTextColor;
        if (callback.highlightColor == 0) callback.highlightColor = callback.selectedColor;
        ListView list = new ListView(context);
        list.setDivider(null);
        if (callback.highlightColor != 0) {
            // The AND keeps the RGB bits and limits the alpha bits to 0x33, so the pressed
            // selector is translucent; 0xFF2196F3 becomes 0x332196F3.
            list.setSelector(new ColorDrawable(callback.highlightColor & 0x33FFFFFF));
        }
        // A null items list gives an empty menu instead of a crash in the adapter.
        List<String> items = callback.items != null ? callback.items : new ArrayList<String>();
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 inflates a TextView, so the cast holds; the colour is set
                // again on every bind because convertView may be a recycled row.
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (callback.textColor != 0) view.setTextColor(callback.textColor);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a listener is set, nothing here dismisses the dialog; the listener must
                // close it if that is wanted.
                if (callback.onItemClickListener != null) {
                    callback.onItemClickListener.onItemClick(parent, view, position, id);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** What the menu shows and how it looks. */
    public static class DialogCallback extends CommonBaseDialog.DialogConfig {
        public String title;
        public List<String> items;
        public AdapterView.OnItemClickListener onItemClickListener;
        public Drawable icon;
        public int titleColor;
        public int textColor;
        public int highlightColor;
        public int contentTextColor;
        public int backgroundColor;
        public Drawable confirmButtonBg;
        public Drawable cancelButtonBg;
        /** app.music.util.DialogFactory's names of textColor and highlightColor (taken when those are unset). */
        public int itemTextColor;
        public int selectedColor;

        /**
         * Returns a config with the preset applied and the key set; callers then fill in title,
         * items and colours before passing it to showDialog.
         */
        public static DialogCallback create(Context context, String key) {
            DialogCallback callback = new DialogCallback();
            callback.applyPreset(true);
            callback.key = key;
            return callback;
        }
    }

    /** The web context menus' name for the menu config. */
    public static class Params extends DialogCallback {

        /**
         * Works like DialogCallback.create, but the result is a Params, so it can go wherever a
         * DialogCallback is expected.
         */
        public static Params create(Context context, String key) {
            Params params = new Params();
            params.applyPreset(true);
            params.key = key;
            return params;
        }
    }
}
