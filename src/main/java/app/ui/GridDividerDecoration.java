package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter2.AppGroupAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.DensityUtils;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private Paint dividerPaint;
    private Path dividerPath;
    private int dividerColor;
    private int spacing;
    private int columns = 0;//设置的列数
    private boolean includeEdge = false;//item 首尾间距是否需要与item之间间距保持一致
    private boolean spacingEnabled = false;
    /**
     * Span count from the most recent getItemOffsets call. computeColumnWidth and computeItemWidth
     * read it, so they depend on getItemOffsets having run first.
     */
    int spanCount = 0;
    private AppGroupAdapter sectionProvider;
    /**
     * Maps each header or footer position to the position just after it, in the order they were
     * first measured.
     */
    LinkedHashMap<Integer, Integer> headerPositions = new LinkedHashMap<>();
    /**
     * Maps each item position to the first position of its group. The entry is recorded the first
     * time the item is measured and reused on later layouts.
     */
    LinkedHashMap<Integer, Integer> groupStarts = new LinkedHashMap<>();


    public GridDividerDecoration(Context context, int spacing, int columns, boolean includeEdge, boolean spacingEnabled) {
        this(context, spacing, columns, includeEdge, spacingEnabled, Color.GRAY);

    }

    public GridDividerDecoration(Context context, int spacing, boolean includeEdge) {
        this(context, spacing, 0, includeEdge, false);
    }

    public GridDividerDecoration(Context context, int spacing, int columns, boolean includeEdge, boolean spacingEnabled, int color) {
        // The paint color set below is overwritten with dividerColor at the start of every draw,
        // so dividerColor, which setDividerColor changes, is the color that shows.
        this.dividerColor = -921103;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.context = context;
        this.spacingEnabled = spacingEnabled;
        this.columns = columns;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(Color.parseColor("#F1F1F1"));
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        // In STROKE style the 6 dp width is centered on the path, so the line extends 3 dp above
        // and below it.
        this.dividerPaint.setStrokeWidth((float) DensityUtils.dpToPx(context, 6.0f));
        this.dividerPath = new Path();
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int width;
        // Using the shorter screen side keeps the line length the same in portrait and landscape;
        // 1080 x 2340 gives 1080 either way.
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            width = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }

        int spanCount = getSpanCount(parent);

        this.dividerPaint.setColor(this.dividerColor);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childAt = parent.getChildAt(i);

            // Uses the layout position, matching the positions that getItemOffsets records for the
            // same layout.
            int childAdapterPosition = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).getViewLayoutPosition();
            getSpanSize(childAdapterPosition, parent);

            // Position 0 is skipped, so no line is drawn above the first section. The line sits 10
            // dp above the header, which is the middle of its 20 dp top offset.
            if (this.sectionProvider.isHeader(childAdapterPosition) && childAdapterPosition != 0) {
                this.dividerPath.reset();
                this.dividerPath.moveTo(-5, childAt.getTop() - DensityUtils.dpToPx(context, 10.0f));
                // The path starts 5 px before the left edge and ends 5 px past width minus
                // spacing; for width 1080 and spacing 0 it runs from -5 to 1085.
                this.dividerPath.lineTo((float) ((width - spacing) + 5), childAt.getTop() - DensityUtils.dpToPx(context, 10.0f));
                canvas.drawPath(dividerPath, dividerPaint);
            }
        }
    }

    private int computeColumnWidth() {
        try {

            int spacingPixels = DensityUtils.dpToPx(context, 8.0f);
            int width;
            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                width = context.getResources().getDisplayMetrics().heightPixels;
            } else {
                width = context.getResources().getDisplayMetrics().widthPixels;
            }
            // Example: a shorter side of 1080 with 4 spans gives 270, and if 8 dp is 24 px the
            // result is 246. A span count of 0 throws on division, and the catch returns 0.
            int averageColumnWidth = (width) / spanCount;

            return averageColumnWidth - spacingPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * LinkedHashMap iterates in insertion order, so the last entry visited is the most recently
     * inserted one. An empty map gives null, which the caller avoids by checking size first.
     */
    private Map.Entry<Integer, Integer> getLastEntry(LinkedHashMap<Integer, Integer> map) {
        Map.Entry<Integer, Integer> result = null;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            result = entry;
        }
        return result;
    }

    /**
     * Returns the horizontal space left after spanCount items of this view's width. First it may
     * overwrite the view's layout width with computeColumnWidth. That happens when the layout
     * width or height is negative (MATCH_PARENT or WRAP_CONTENT), or when edge spacing is on and
     * the leftover is not more than (spanCount - 1) * spacing.
     */
    private int computeItemWidth(View view) {
        int itemWidth = view.getLayoutParams().width;
        int itemHeight = view.getLayoutParams().height;

        int width;
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            width = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }

        // Example: a shorter side of 1080, item width 246 and 4 spans leave 1080 - 984 = 96.
        int widthToDiv = width - itemWidth * spanCount;
        if (itemHeight >= 0 && itemWidth >= 0) {
            if (!includeEdge) {
                return widthToDiv;
            } else if (widthToDiv > (spanCount - 1) * spacing) {
                return widthToDiv;
            }
        }
        view.getLayoutParams().width = computeColumnWidth();
        return width - view.getLayoutParams().width * spanCount;

    }

    /**
     * Returns -1 for layout managers other than the two grid types.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return -1;
    }


    /**
     * Returns -1 for anything other than a GridLayoutManager, whose span size lookup is consulted
     * otherwise.
     */
    private int getSpanSize(int pos, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(pos);
        }
        return -1;
    }


    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        spanCount = getSpanCount(parent);

        int left = 0;

        int top = 0;
        int bottom = 0;
        int right = 0;

        getSpanSize(position, parent);
        // Footers get the same offsets as headers and are also recorded in headerPositions, so a
        // footer starts a new group for the items after it.
        if (sectionProvider.isHeader(position)) {
            bottom = DensityUtils.dpToPx(context, 10.0f);
            top = DensityUtils.dpToPx(context, 10.0f) * 2;
            if (!headerPositions.containsKey(position)) {
                headerPositions.put(position, position + 1);
            }
        } else if (sectionProvider.isFooter(position)) {
            bottom = DensityUtils.dpToPx(context, 10.0f);
            top = DensityUtils.dpToPx(context, 10.0f) * 2;
            if (!headerPositions.containsKey(position)) {
                headerPositions.put(position, position + 1);
            }
        } else {
            if (!groupStarts.containsKey(position)) {
                // Items measured before any header belong to a group starting at 0. Otherwise the
                // group starts right after the latest recorded header; a header at 12 gives 13.
                groupStarts.put(position, headerPositions.size() == 0 ? 0 : getLastEntry(headerPositions).getValue());
            }

            // computeItemWidth may rewrite this view's layout width as a side effect.
            int widthWithoutSpacing = computeItemWidth(view);
            int widthWithSpacing2 = includeEdge ? spacing : 0; //spacing
            int columnWidth = widthWithoutSpacing / spanCount;
            int gridWidth = (widthWithoutSpacing - widthWithSpacing2 * 2);
            // With a span count of 1 there is no gap between columns, so the grid width is kept.
            int finalWidth = spanCount > 1 ? gridWidth / (spanCount - 1) : gridWidth;

            // Column within the group: group start 13, position 19 and 4 spans give (19 - 13) % 4
            // = 2.
            int column = (position - groupStarts.get(position)) % spanCount; // item column

            column = (position - groupStarts.get(position)) % spanCount;
            // grid items themselves keep zero insets
        }

        rect.set(left, top, right, bottom);
    }

    /**
     * Must be set before the decoration is used, because getItemOffsets and drawDividers call it
     * without a null check.
     */
    public void setSectionProvider(AppGroupAdapter sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    public void setDividerColor(int color) {
        // Takes effect at the next draw, where drawDividers applies it to the paint.
        this.dividerColor = color;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // ItemDecoration.onDraw runs before the child views are drawn, so the lines appear
        // underneath the items.
        drawDividers(canvas, parent);
    }
}
