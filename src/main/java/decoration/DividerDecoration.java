/*
 * Reserves height pixels below each item and paints a rectangle of the given colour into that gap.
 * hasDivider makes the decision for each item, both when offsetting and when drawing, so the
 * reserved space and the painted line always agree.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given height and colour under each item of a vertical list (under the last one
 * too when asked).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final Paint paint = new Paint();
    private final boolean includeLast;

    public DividerDecoration(int height, int color, boolean includeLast) {
        this.height = height;
        this.includeLast = includeLast;
        paint.setColor(color);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Skips views with no adapter position, such as items being removed. Unless includeLast is
        // set, it also skips the last adapter item: with 5 items, positions 0 to 3 get a divider.
        return position != RecyclerView.NO_POSITION && (includeLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent, state)) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                // The line spans the child's layout left and right and sits directly under its
                // bottom edge, filling the space reserved in getItemOffsets.
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
            }
        }
    }
}
