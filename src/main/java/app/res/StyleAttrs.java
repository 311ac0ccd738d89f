/*
 * Exposes the app's R.styleable entries for custom views. Each int[] is an attribute set to pass
 * to obtainStyledAttributes, and each int is an index into the TypedArray returned for that set.
 * An index is only valid with the array of its own view.
 */
package app.res;

import com.prisario.browser.R;

public final class StyleAttrs {
    /**
     * Read the corner attributes below from a TypedArray built with this array.
     */
    public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;
    public static final int CornerFrameLayout_bottomLeftRadius = R.styleable.CornerFrameLayout_bottomLeftRadius;
    public static final int CornerFrameLayout_bottomRightRadius = R.styleable.CornerFrameLayout_bottomRightRadius;
    /**
     * The single radius and the four per-corner radii are separate attributes; this class does not
     * say which one wins.
     */
    public static final int CornerFrameLayout_radius = R.styleable.CornerFrameLayout_radius;
    public static final int CornerFrameLayout_topLeftRadius = R.styleable.CornerFrameLayout_topLeftRadius;
    public static final int CornerFrameLayout_topRightRadius = R.styleable.CornerFrameLayout_topRightRadius;
    public static final int[] CustomToolbarLayout = R.styleable.CustomToolbarLayout;
    public static final int CustomToolbarLayout_spaceEnable = R.styleable.CustomToolbarLayout_spaceEnable;
    /**
     * The two padding attributes and the enabled flag are read through this array.
     */
    public static final int[] FastScrollRecyclerView = R.styleable.FastScrollRecyclerView;
    public static final int FastScrollRecyclerView_autoReverse = R.styleable.FastScrollRecyclerView_autoReverse;
    public static final int FastScrollRecyclerView_fastScrollEnabled = R.styleable.FastScrollRecyclerView_fastScrollEnabled;
    public static final int FastScrollRecyclerView_fastScrollPaddingBottom = R.styleable.FastScrollRecyclerView_fastScrollPaddingBottom;
    public static final int FastScrollRecyclerView_fastScrollPaddingTop = R.styleable.FastScrollRecyclerView_fastScrollPaddingTop;
    public static final int[] RoundImageView = R.styleable.RoundImageView;
    /**
     * Shares an attribute name with CornerFrameLayout_radius, but the two are separate indexes and
     * cannot be swapped.
     */
    public static final int RoundImageView_radius = R.styleable.RoundImageView_radius;
    public static final int RoundImageView_type = R.styleable.RoundImageView_type;
    /**
     * The app's own SeekBar styleable, whose indexes belong to this array alone.
     */
    public static final int[] SeekBar = R.styleable.SeekBar;
    public static final int SeekBar_clickDirectly = R.styleable.SeekBar_clickDirectly;
    public static final int SeekBar_drawTicks = R.styleable.SeekBar_drawTicks;
    public static final int SeekBar_max = R.styleable.SeekBar_max;
    public static final int SeekBar_progress = R.styleable.SeekBar_progress;
    public static final int SeekBar_progressDrawable = R.styleable.SeekBar_progressDrawable;
    public static final int SeekBar_textSize = R.styleable.SeekBar_textSize;
    public static final int SeekBar_thumb = R.styleable.SeekBar_thumb;
    public static final int SeekBar_thumbOverlay = R.styleable.SeekBar_thumbOverlay;
    public static final int SeekBar_thumbOverlayInset = R.styleable.SeekBar_thumbOverlayInset;
    public static final int SeekBar_touchMode = R.styleable.SeekBar_touchMode;
    public static final int SeekBar_trackThickness = R.styleable.SeekBar_trackThickness;
    public static final int SeekBar_vertical = R.styleable.SeekBar_vertical;
    /**
     * Gap, height ratio and the two flags are read through this array.
     */
    public static final int[] SlideCardView = R.styleable.SlideCardView;
    public static final int SlideCardView_fitScreenWidth = R.styleable.SlideCardView_fitScreenWidth;
    public static final int SlideCardView_gap = R.styleable.SlideCardView_gap;
    public static final int SlideCardView_heightRatio = R.styleable.SlideCardView_heightRatio;
    public static final int SlideCardView_scrollable = R.styleable.SlideCardView_scrollable;
    public static final int[] SpannableEditText = R.styleable.SpannableEditText;
    public static final int SpannableEditText_setMovementMethod = R.styleable.SpannableEditText_setMovementMethod;
    /**
     * Mode and ratio belong together; both are read from the same TypedArray.
     */
    public static final int[] SquareLayout = R.styleable.SquareLayout;
    public static final int SquareLayout_mode = R.styleable.SquareLayout_mode;
    public static final int SquareLayout_ratio = R.styleable.SquareLayout_ratio;
}
