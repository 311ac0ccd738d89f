/*
 * Shows a list of string resource ids in a PopupWindow opened below a view. The constructor sets
 * up a focusable popup that closes on an outside touch and wraps its content height.
 * createListView builds a ListView with no dividers, whose adapter takes its rows from getItems,
 * which subclasses must override. ItemAdapter picks each row's background by position and shows a
 * check mark on the row whose index equals anchorOffset. A row click dismisses the popup, and each
 * dismissal sets the host activity window's alpha back to 1.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.browser.util.BrowserDialogs;

import com.google.android.flexbox.R;

import util.ViewUtils;

import theme.ThemeManager;

import java.util.List;

public class ListPopup implements AdapterView.OnItemClickListener {

    public Context context;

    protected PopupWindow popupWindow;

    /**
     * getView compares this with row positions, and the row whose position equals it shows the
     * done mark, so 2 marks the third row.
     */
    private final int anchorOffset;

    public ListPopup(Context context, int backgroundRes, int anchorOffset, int width) {
        this.context = context;
        this.anchorOffset = anchorOffset;
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundRes));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(width);
        // -2 is WRAP_CONTENT, so the popup height follows its rows.
        popupWindow.setHeight(-2);
        popupWindow.setAnimationStyle(R.style.style7f13036a);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a row click or an outside touch.
                setWindowAlpha(1f);
            }
        });
    }

    protected View createListView() {
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemClickListener(this);
        // getItems is called here, so a subclass must have its list ready before the view is
        // built.
        listView.setAdapter(new ItemAdapter(context, getItems()));
        return listView;
    }

    // subclasses supply the items
    protected List<Integer> getItems() {
        // throw null raises a NullPointerException, so createListView fails unless a subclass
        // overrides this.
        throw null;
    }

    /**
     * Aligns a view of targetWidth with the anchor's right edge, just below the anchor, in screen
     * coordinates; an anchor at (500, 200) sized 100 by 50 with target width 300 gives (300, 250).
     */
    protected int[] computeLocation(View anchorView, int targetWidth) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = location[0] + anchorView.getWidth() - targetWidth;
        location[1] = location[1] + anchorView.getHeight();
        return location;
    }

    protected void setWindowAlpha(float value) {
        // The context must be an AppCompatActivity or this cast throws ClassCastException; the
        // alpha applies to the whole activity window.
        Window window = ((AppCompatActivity) context).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = value;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupWindow.dismiss();
    }

    private class ItemAdapter extends BaseAdapter {

        private final List<Integer> items;
        private final LayoutInflater inflater;
        private final int iconSize;

        public ItemAdapter(Context context, List<Integer> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            // A quarter of the dimension's pixel size, passed as the size to each BrowserDialogs
            // background builder.
            iconSize = ListPopup.this.context.getResources().getDimensionPixelSize(R.dimen.dimen7f0703b1) / 4;
        }

        /**
         * A lone row is round all over, the first row round at the top, the last at the bottom,
         * and middle rows square; a null list gets a fixed drawable.
         */
        private Drawable getIconDrawable(int position) {
            if (items != null) {
                if (items.size() == 1) return BrowserDialogs.createRoundBackground(iconSize);
                if (position == 0) return BrowserDialogs.createTopRoundBackground(iconSize);
                if (position == items.size() - 1) return BrowserDialogs.createBottomRoundBackground(iconSize);
                return BrowserDialogs.createRectBackground(iconSize);
            } else {
                return ContextCompat.getDrawable(ListPopup.this.context, R.drawable.drawable7f08058f);
            }
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row view is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_list, parent, false);
            }
            ViewUtils.setBackground(convertView, getIconDrawable(position));
            TextView textView = convertView.findViewById(R.id.text);
            ImageView done = convertView.findViewById(R.id.done);
            if (textView != null) {
                // Each item is a string resource id; the title colour is read from the current
                // theme on every bind.
                textView.setText(context.getResources().getString(getItem(position)));
                textView.setTextColor(ThemeManager.getInstance().getTitleTextColor());
            }
            if (done != null) {
                // Visibility is set both ways because a recycled row may still carry the mark from
                // another position.
                if (position == anchorOffset) {
                    done.setVisibility(View.VISIBLE);
                } else {
                    done.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
}
