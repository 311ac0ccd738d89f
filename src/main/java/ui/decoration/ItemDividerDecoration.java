/*
 * Draws a filled strip of one colour under the visible items of a RecyclerView and reserves space
 * around every item for it. getItemOffsets pads each side of an item by half the divider size.
 * onDraw walks the attached children and skips the first or last adapter item when the matching
 * flag is off. For each remaining child, drawDivider paints a rectangle below it, widened by half
 * the divider and the child's margins and narrowed by the insets.
 */
package ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single paint is set up once with the divider colour and fill style and is reused for every
     * strip.
     */
    private Paint paint;
    private int dividerSize;
    private int dividerColor;
    /**
     * Both flags default to true and the insets default to 0. So the two-argument constructor
     * draws under every item, edge to edge plus half the divider.
     */
    private boolean drawFirstItem = true;
    private boolean drawLastItem = true;
    int insetLeft;
    int insetRight;

    public ItemDividerDecoration(int dividerSize, int dividerColor) {
        this.dividerSize = dividerSize;
        this.dividerColor = dividerColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public ItemDividerDecoration(int dividerSize, int dividerColor, int insetLeft, int insetRight, boolean firstItem, boolean lastItem) {
        this(dividerSize, dividerColor);
        drawFirstItem = firstItem;
        drawLastItem = lastItem;
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
    }

    // Draws the divider strip directly below the item view.
    private void drawDivider(Canvas c, View view, int left, int top, int right, int bottom) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        RectF rectF = new RectF();
        // Example: divider 10, child left 0 and right 300, no margins and insets of 16 on each
        // side give a strip from x = 11 to x = 289.
        rectF.left = left - dividerSize / 2 - params.leftMargin + insetLeft;
        // The strip starts just below the child's bottom margin and is dividerSize tall.
        rectF.top = bottom + params.bottomMargin;
        rectF.right = right + dividerSize / 2 + params.rightMargin - insetRight;
        rectF.bottom = bottom + dividerSize + params.bottomMargin;
        c.drawRect(rectF, paint);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This is integer division, so an odd size such as 9 gives 4 pixels on each side.
        int halfSize = dividerSize / 2;
        outRect.set(halfSize, halfSize, halfSize, halfSize);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // The first and last checks use adapter positions, not child indices, because the
            // children are only the items currently on screen.
            final int itemPosition = parent.getLayoutManager().getPosition(view);
            int top = view.getTop();
            int bottom = view.getBottom();
            int left = view.getLeft();
            int right = view.getRight();
            if (!drawFirstItem && itemPosition == 0) {
                continue;
            }
            // With drawLastItem off, only the item at getItemCount() - 1 is left without a strip.
            if (drawLastItem) {
                drawDivider(c, view, left, top, right, bottom);
            } else if (itemPosition != parent.getAdapter().getItemCount() - 1) {
                drawDivider(c, view, left, top, right, bottom);
            }

        }
    }
}
