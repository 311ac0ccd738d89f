/*
 * Shows a list of strings as tappable label chips that flow left to right and wrap into rows.
 * setLabelList stores the list and inflates one row view per entry in list order, so child i shows
 * entry i, and onMeasure and onLayout run the same wrapping walk over those children. setEditable
 * marks each text as selected and shows its delete icon. A delete tap then removes both the child
 * and the list entry before reporting to the click listener. updateTheme reloads the theme colour
 * and background and restyles any rows already shown.
 */
package com.prisario.browser.view.labelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ijoysoftlib.view.square.FilletImageView;

import java.util.List;

import app.listener.ViewActionCallback;
import app.listener.ViewActionListener;

import app.resources.StyleableIds;

import app.util2.DensityUtils;
import util.Logger;

import theme.ThemeManager;
import com.prisario.browser.R;
import android.util.TypedValue;

public class StackLabel extends ViewGroup {
    private Context context;
    /**
     * Null until setLabelList is called; addLabelViews, updateTheme and the delete handler all
     * read it.
     */
    private List<String> labels;
    /**
     * Starts as the theme's title colour, may be replaced by the XML attribute, and is reset to
     * the theme colour by every later updateTheme call.
     */
    private int textColor = 0;
    private int textSize = 0;
    private int paddingVertical = 0;
    private int paddingHorizontal = 0;
    private boolean editable = false;
    /**
     * Drawable resource for each label's text background, chosen by night mode in updateTheme.
     */
    private int backgroundRes;
    private ViewActionListener labelClickListener;
    private ViewActionCallback labelLongClickListener;

    public StackLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: updateTheme runs first so the theme colour becomes the default for the colour
     * attribute, then 12sp text and 8dp by 12dp padding become defaults that XML attributes
     * override; no labels exist yet, so updateTheme only fills fields here.
     */
    public StackLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        updateTheme();
        textSize = DensityUtils.spToPx(context, 12.0F);
        paddingVertical = DensityUtils.dpToPx(context, 8.0F);
        paddingHorizontal = DensityUtils.dpToPx(context, 12.0F);
        editable = false;
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.STACK_LABEL);
        // Attributes are read by position in StyleableIds.STACK_LABEL: 3 colour, 4 text size, 2
        // vertical padding, 1 horizontal padding, 0 editable.
        textColor = array.getColor(3, textColor);

        textSize = array.getDimensionPixelOffset(4, textSize);

        paddingVertical = array.getDimensionPixelOffset(2, paddingVertical);

        paddingHorizontal = array.getDimensionPixelOffset(1, paddingHorizontal);

        editable = array.getBoolean(0, editable);
        array.recycle();
    }

    @SuppressLint({"InflateParams"})
    private void addLabelViews() {
        if ((this.labels != null) && (!this.labels.isEmpty())) {
            for (int index = 0; index < this.labels.size(); index++) {
                // Inflated without a parent, so the row root's own layout attributes are dropped
                // and addView gives it ViewGroup's default wrap-content params.
                View view = LayoutInflater.from(this.context)
                        .inflate(R.layout.stack_label, null, false);
                View content = view.findViewById(R.id.content);

                TextView textView = view.findViewById(R.id.titleView_0554);

                FilletImageView deleteView = view.findViewById(R.id.label_image);

                String label = this.labels.get(index);
                content.setPadding(this.paddingHorizontal, this.paddingVertical, this.paddingHorizontal, this.paddingVertical);

                textView.setBackgroundResource(this.backgroundRes);

                Drawable background = textView.getBackground();

                // Only a state-list background gets the 250 ms fades, which soften the change when
                // the selected state flips with edit mode.
                if ((background instanceof StateListDrawable)) {

                    StateListDrawable drawable = (StateListDrawable) background;

                    drawable.setEnterFadeDuration(250);

                    drawable.setExitFadeDuration(250);
                }

                textView.setSelected(this.editable);
                textView.setText(label);
                textView.setTextColor(this.textColor);
                // The size is already in pixels; the plain setTextSize overload would read it as
                // sp and scale it again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                deleteView.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? -11775396 : -5854029);
                // INVISIBLE keeps the icon's space, so a row's width, and with it the row
                // wrapping, stays the same when edit mode toggles.
                deleteView.setVisibility(this.editable ? View.VISIBLE : View.INVISIBLE);
                // Both handlers read the label text back from the tag instead of holding an index
                // that deletions would make stale.
                deleteView.setTag(label);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (StackLabel.this.isEditable()) {
                            // The child index is found before the entry is removed, since removing
                            // first would shift indexOf; with duplicate labels the first matching
                            // entry and its child go.
                            StackLabel.this.removeView(StackLabel.this.getChildAt(StackLabel.this.labels.indexOf(tag)));
                            StackLabel.this.labels.remove(tag);
                        }
                        // Also runs outside edit mode, and passes the delete icon as the view, so
                        // a listener can tell a delete tap from a content tap.
                        if (StackLabel.this.labelClickListener != null) {
                            StackLabel.this.labelClickListener.onViewAction(v, tag);
                        }
                    }
                });

                content.setTag(label);
                content.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        if (StackLabel.this.labelClickListener != null) {
                            StackLabel.this.labelClickListener.onViewAction(v, tag);
                        }
                    }
                });
                content.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (StackLabel.this.labelLongClickListener != null) {
                            StackLabel.this.labelLongClickListener.onViewAction(v, (String) v.getTag());
                        }
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });

                addView(view);
            }
        }
    }

    /**
     * Relies on every child being a row from addLabelViews, because these id lookups are not
     * null-checked.
     */
    private void updateEditState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.findViewById(R.id.titleView_0554).setSelected(this.editable);
            child.findViewById(R.id.label_image).setVisibility(this.editable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateTheme() {
        textColor = ThemeManager.getInstance().getTitleTextColor();
        backgroundRes = ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f080554 : R.drawable.drawable7f080553;
        // Restyles existing rows only; text size and padding stay as they were.
        if ((labels != null) && (!labels.isEmpty()) && (getChildCount() > 0)) {
            int i = 0;
            View child;
            TextView textView;
            FilletImageView deleteView;
            while (i < getChildCount()) {
                child = getChildAt(i);

                textView = child.findViewById(R.id.titleView_0554);

                deleteView = child.findViewById(R.id.label_image);
                if (textView != null) {
                    textView.setBackgroundResource(backgroundRes);

                    Drawable background = textView.getBackground();
                    if ((background instanceof StateListDrawable)) {
                        StateListDrawable drawable = (StateListDrawable) background;
                        drawable.setEnterFadeDuration(250);
                        drawable.setExitFadeDuration(250);
                    }
                    textView.setTextColor(textColor);
                }
                if (deleteView != null) {
                    int color;
                    if (ThemeManager.getInstance().loadNightMode()) {
                        color = -11775396;
                    } else {
                        color = -5854029;
                    }
                    deleteView.setBackgroundColor(color);
                }
                i++;
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    // Places children left to right, wrapping to a new row when the width is exceeded.
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        int index = 0;
        while (index < getChildCount()) {
            View child = getChildAt(index);
            // Example with width 300, 10px padding on every side, children 120, 120 and 80 wide
            // and 40, 50, 40 high: the first two sit at x 10 and 130 (130 + 120 + 10 = 260 fits),
            // while 250 + 80 + 10 = 340 > 300 sends the third to x 10, y 10 + 50 = 60.
            if (child.getMeasuredWidth() + left + getPaddingRight() > width) {
                top += rowHeight;
                left = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(left, top, child.getMeasuredWidth() + left, child.getMeasuredHeight() + top);

            left += child.getMeasuredWidth();

            // A row advances by its tallest child, so shorter children in the same row stay
            // top-aligned.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            index++;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        StringBuilder builder = new StringBuilder();
        builder.append("WidthMode = ");
        builder.append(View.MeasureSpec.toString(widthMeasureSpec));
        builder.append("; HeightMode = ");
        builder.append(View.MeasureSpec.toString(heightMeasureSpec));
        Logger.log("StackLabelTrace", builder.toString());

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int rowHeight = 0;
        int index = 0;
        int width = 0;
        int height = 0;
        while (index < getChildCount()) {
            View child = getChildAt(index);

            // Same wrap rule as onLayout but against the spec size; for the onLayout example the
            // widest row ends at 250, giving width 260 and height 60 + 40 = 100.
            if (child.getMeasuredWidth() + left + getPaddingRight() > widthSize) {
                top += rowHeight;
                left = getPaddingLeft();
                rowHeight = 0;
            }
            left += child.getMeasuredWidth();

            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());

            width = Math.max(width, getPaddingRight() + left);
            height = top + rowHeight;
            index++;
        }
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        }
        int measuredWidth;
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so a wrap-content width uses the width
        // computed above.
        if (widthMode == Integer.MIN_VALUE) {
            measuredWidth = width;
        } else {
            measuredWidth = widthMeasureSpec;
        }
        int measuredHeight;
        // 0 is MeasureSpec.UNSPECIFIED; in either of these modes the height grows with the number
        // of rows.
        if ((heightMode == Integer.MIN_VALUE) || (heightMode == 0)) {
            measuredHeight = height;
        } else {
            measuredHeight = heightMeasureSpec;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateEditState();
    }

    /**
     * A different old list is cleared before the new one is stored. The new list is kept by
     * reference, and delete clicks remove entries from it.
     */
    public void setLabelList(List<String> labels) {
        // Children go first so the rebuilt rows line up one to one with the new list; passing null
        // leaves the view empty.
        removeAllViews();
        if (this.labels != null && this.labels != labels) {
            this.labels.clear();
        }
        this.labels = labels;
        addLabelViews();
    }

    public void setOnLabelClickListener(ViewActionListener listener) {
        labelClickListener = listener;
    }

    public void setOnLabelLongClickListener(ViewActionCallback callback) {
        labelLongClickListener = callback;
    }
}
