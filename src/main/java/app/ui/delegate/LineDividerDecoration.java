/*
 * Leaves a gap under every item except the last adapter item and draws a horizontal line through
 * the middle of each gap. Both `getItemOffsets` and `onDraw` skip the last position, so the line
 * only appears where space was reserved.
 */
package app.ui.delegate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private int dividerColor;
    private Paint paint;

    public LineDividerDecoration(int height, int color) {
        dividerHeight = height;
        dividerColor = color;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(dividerColor);
        // A stroke width equal to the gap height lets the line fill the whole gap.
        paint.setStrokeWidth(dividerHeight);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 设置除最后一项外的每项底部留出空间
        if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
            // The comparison is against the adapter's item count, not the attached child count, so
            // only the true last item loses the gap even when the list is scrolled.
            outRect.bottom = dividerHeight;
        } else {
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line runs between the left and right padding of the list, not edge to edge.
        final int transLeft = parent.getPaddingLeft();
        final int transRight = parent.getWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        // Covers every attached child; only the final adapter item, which has no gap, gets no line.
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the child's bottom margin puts the line in the reserved gap, not over
            // the margin.
            final int bottom = child.getBottom() + layoutParams.bottomMargin;
            final int top = bottom + dividerHeight ;
            // The line is centred in the gap: with bottom 100 and height 2, top is 102 and the
            // line is drawn at y 101, so a 2px stroke covers 100 to 102.
            canvas.drawLine(transLeft, (bottom + top) / 2f, transRight, (bottom + top) / 2f, paint);
        }
    }
}
