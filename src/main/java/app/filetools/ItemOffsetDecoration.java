/*
 * Lays out and sizes dividers between stacked RecyclerView items on top of DividerDecoration.
 * setItemOffsets reserves a gap of the divider size below each item, or above it in a reversed
 * layout. getItemOffsets computes the rectangle the divider occupies in that gap. The size comes
 * from the inherited size provider, or failing that from the drawable's intrinsic height.
 * Horizontal insets come from a SizeProvider taken from the Builder, whose default returns 0 at
 * both ends.
 */
package app.filetools;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import filetools.DividerDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends DividerDecoration {

    private SizeProvider sizeProvider;

    protected ItemOffsetDecoration(Builder builder) {
        super(builder);
        sizeProvider = Builder.getSizeProvider(builder);
    }

    /**
     * The size provider takes precedence over the drawable. If neither is set, both measuring and
     * drawing throw.
     */
    private int getItemSize(int position, RecyclerView parent) {
        if (dividerSizeProvider != null) {
            return dividerSizeProvider.getDividerSize(position, parent);
        } else if (dividerDrawableProvider != null) {
            return dividerDrawableProvider.getDividerDrawable(position, parent).getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
    }

    @Override
    protected Rect getItemOffsets(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        final int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The end size insets the left edge and the start size insets the right edge. The child's
        // translation is added so the divider follows items while they animate.
        bounds.left = parent.getPaddingLeft() + sizeProvider.getEndSize(position, parent) + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight()
                - sizeProvider.getStartSize(position, parent) + translationX;
        final int size = getItemSize(position, parent);
        final boolean reverse = isReverseLayout(parent);

        // A drawable divider gets a rect of full size height, just below the child's bottom
        // margin, or just above its top margin when reversed.
        if (dividerType == DividerType.DRAWABLE) {
            if (reverse) {
                bounds.bottom = child.getTop() - params.topMargin + translationY;
                bounds.top = bounds.bottom - size;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + translationY;
                bounds.bottom = bounds.top + size;
            }
        } else {
            // Other divider types get a zero-height rect on the middle line of the gap. For
            // example, with size 8 and child bottom plus margin at 100, top and bottom both land
            // at 104.
            final int half = size / 2;
            if (reverse) {
                bounds.bottom = child.getTop() - params.topMargin - half + translationY;
            } else {
                bounds.bottom = child.getBottom() + params.bottomMargin + half + translationY;
            }
            bounds.top = bounds.bottom;
        }

        // 绘制在条目内部时，把区域移回条目之内
        if (drawInsideItem) {
            if (reverse) {
                bounds.top += size;
                bounds.bottom += size;
            } else {
                bounds.top -= size;
                bounds.bottom -= size;
            }
        }
        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Inside mode reserves nothing. Otherwise the gap sits on the side the divider is drawn
        // on, which is the top for reversed layouts.
        if (drawInsideItem) {
            outRect.set(0, 0, 0, 0);
        } else if (isReverseLayout(parent)) {
            outRect.set(0, getItemSize(position, parent), 0, 0);
        } else {
            outRect.set(0, 0, 0, getItemSize(position, parent));
        }
    }

    public static class Builder extends DividerDecoration.BaseBuilder<Builder> {

        /**
         * Default insets of 0 on both sides make the divider span the parent's full padded width.
         */
        private SizeProvider sizeProvider = new SizeProvider() {
            @Override
            public int getStartSize(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getEndSize(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        static SizeProvider getSizeProvider(Builder builder) {
            return builder.sizeProvider;
        }

        public ItemOffsetDecoration build() {
            checkParams();
            return new ItemOffsetDecoration(this);
        }
    }

    public interface SizeProvider {
        int getStartSize(int position,
                         RecyclerView parent);

        int getEndSize(int position,
                       RecyclerView parent);
    }
}
