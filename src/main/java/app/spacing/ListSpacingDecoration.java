/*
 * Adds bottom space under the last item, but only when the RecyclerView uses a GridLayoutManager;
 * other layouts get no extra offset here.
 */
package app.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DimenRes;
import util.AppContext;

public class ListSpacingDecoration extends SpacingDecoration {

    private final int bottom;

    public ListSpacingDecoration(int bottom) {
        this.bottom = bottom;
    }

    public ListSpacingDecoration() {
        // Uses 1.5 times the list_spacing dimension in pixels, truncated to an int; 10.0 px gives
        // 15.
        this.bottom = (int) (AppContext.getInstance().getApplication().getResources().getDimension(DimenRes.list_spacing) * 1.5);
    }

    @Override
    public int getExtent() {
        return bottom;
    }

    @Override
    public int getLeadingSpacing() {
        // No space is added before the first item.
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() instanceof GridLayoutManager && parent.getAdapter() != null) {
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottom;
            }
        }
    }
}
