/*
 * Base for item decorations that report their total spacing along the scroll axis and the spacing
 * placed before the first item.
 */
package app.spacing;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * 该间距在滚动方向上占据的大小
     */
    public abstract int getExtent();

    /**
     * 第一个间距位置
     */
    public abstract int getLeadingSpacing();
}
