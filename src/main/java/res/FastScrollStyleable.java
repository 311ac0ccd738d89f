/*
 * Styleable attribute arrays and their index constants for the corner frame layout, the fast
 * scroller, the fillet image view, the switch container and the fast-scroll recycler view. Each
 * index is a position inside its matching array, used with a TypedArray from
 * obtainStyledAttributes. A view must read an index only from the array whose name it carries, or
 * it gets another attribute's value.
 */
package res;

import com.prisario.browser.R;

public final class FastScrollStyleable {
    /**
     * The corner frame layout's array carries a shared radius index next to one index for each
     * corner.
     */
    public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;
    public static final int CornerFrameLayout_bottomLeftRadius = R.styleable.CornerFrameLayout_bottomLeftRadius;
    public static final int CornerFrameLayout_bottomRightRadius = R.styleable.CornerFrameLayout_bottomRightRadius;
    public static final int CornerFrameLayout_radius = R.styleable.CornerFrameLayout_radius;
    public static final int CornerFrameLayout_topLeftRadius = R.styleable.CornerFrameLayout_topLeftRadius;
    public static final int CornerFrameLayout_topRightRadius = R.styleable.CornerFrameLayout_topRightRadius;
    /**
     * Fast scroller indices cover auto-hide and its delay; the bubble's colour, icon and icon
     * size, padding, scale and text; and the thumb and track drawables.
     */
    public static final int[] FastScroller = R.styleable.FastScroller;
    public static final int FastScroller_autoHide = R.styleable.FastScroller_autoHide;
    public static final int FastScroller_autoHideDelay = R.styleable.FastScroller_autoHideDelay;
    public static final int FastScroller_bubbleColor = R.styleable.FastScroller_bubbleColor;
    public static final int FastScroller_bubbleIcon = R.styleable.FastScroller_bubbleIcon;
    public static final int FastScroller_bubbleIconSize = R.styleable.FastScroller_bubbleIconSize;
    public static final int FastScroller_bubblePadding = R.styleable.FastScroller_bubblePadding;
    public static final int FastScroller_bubbleScale = R.styleable.FastScroller_bubbleScale;
    public static final int FastScroller_bubbleTextColor = R.styleable.FastScroller_bubbleTextColor;
    public static final int FastScroller_bubbleTextSize = R.styleable.FastScroller_bubbleTextSize;
    public static final int FastScroller_bubbleTextStyle = R.styleable.FastScroller_bubbleTextStyle;
    public static final int FastScroller_thumbBottomMargin = R.styleable.FastScroller_thumbBottomMargin;
    public static final int FastScroller_thumbDrawable = R.styleable.FastScroller_thumbDrawable;
    public static final int FastScroller_thumbEnabled = R.styleable.FastScroller_thumbEnabled;
    public static final int FastScroller_thumbWidth = R.styleable.FastScroller_thumbWidth;
    public static final int FastScroller_trackDrawable = R.styleable.FastScroller_trackDrawable;
    /**
     * Fillet image view indices: one entry for each corner, a radius mode, and separate X and Y
     * radii.
     */
    public static final int[] FilletImageView = R.styleable.FilletImageView;
    public static final int FilletImageView_bottomLeft = R.styleable.FilletImageView_bottomLeft;
    public static final int FilletImageView_bottomRight = R.styleable.FilletImageView_bottomRight;
    public static final int FilletImageView_radiusMode = R.styleable.FilletImageView_radiusMode;
    public static final int FilletImageView_radiusX = R.styleable.FilletImageView_radiusX;
    public static final int FilletImageView_radiusY = R.styleable.FilletImageView_radiusY;
    public static final int FilletImageView_topLeft = R.styleable.FilletImageView_topLeft;
    public static final int FilletImageView_topRight = R.styleable.FilletImageView_topRight;
    /**
     * The switch container array has a single icon index.
     */
    public static final int[] SwitchContainer = R.styleable.SwitchContainer;
    public static final int SwitchContainer_icon = R.styleable.SwitchContainer_icon;
    /**
     * These four indices belong to the styleables array below, not to FastScroller, although their
     * constant names drop the FastScrollRecyclerView prefix.
     */
    public static final int autoReverse = R.styleable.FastScrollRecyclerView_autoReverse;
    public static final int fastScrollEnabled = R.styleable.FastScrollRecyclerView_fastScrollEnabled;
    public static final int fastScrollPaddingBottom = R.styleable.FastScrollRecyclerView_fastScrollPaddingBottom;
    public static final int fastScrollPaddingTop = R.styleable.FastScrollRecyclerView_fastScrollPaddingTop;
    /**
     * Named styleables rather than after its view; autoReverse, fastScrollEnabled and the two
     * padding indices point into this array.
     */
    public static final int[] styleables = R.styleable.FastScrollRecyclerView;
}
