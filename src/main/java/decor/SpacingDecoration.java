/*
 * Adds spacing to each RecyclerView item on every enabled side, using one spacing value fixed at
 * construction. Top and bottom can be switched off with setters. Left and right have no setter
 * here, so they always stay on.
 */
package decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean leftEnabled = true;
    private boolean topEnabled = true;
    private boolean rightEnabled = true;
    private boolean bottomEnabled = true;
    /**
     * Offset in pixels for each enabled side. Neighbouring items each add their own offset, so
     * spacing 8 leaves a gap of 16 between two items.
     */
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * 底部padding
     */
    public void setBottomEnabled(boolean enabled) {
        this.bottomEnabled = enabled;
    }

    /**
     * 顶部padding
     */
    public void setTopEnabled(boolean enabled) {
        this.topEnabled = enabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The default implementation sets outRect to zero first, so a disabled side ends up with
        // no offset at all.
        super.getItemOffsets(outRect, view, parent, state);
        if (topEnabled) {
            outRect.top = spacing;
        }
        if (leftEnabled) {
            outRect.left = spacing;
        }
        if (rightEnabled) {
            outRect.right = spacing;
        }
        if (bottomEnabled) {
            outRect.bottom = spacing;
        }
    }
}
