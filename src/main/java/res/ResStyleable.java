/*
 * Styleable attribute arrays and their index constants for the animated size view, corner flags
 * and corner size, the select box and an item view. Each index is a position in the int array
 * declared just before it and is meant to be read from a TypedArray obtained with that same array.
 */
package res;

import com.prisario.browser.R;

public final class ResStyleable {
    /**
     * Animated size view indices: centered and horizontal layout, gap and line gap, size and type,
     * and a colour and a size for each of the description, unit and value texts.
     */
    public static final int[] AnimationSizeView = R.styleable.AnimationSizeView;
    public static final int AnimationSizeView_centered = R.styleable.AnimationSizeView_centered;
    public static final int AnimationSizeView_descTextColor = R.styleable.AnimationSizeView_descTextColor;
    public static final int AnimationSizeView_descTextSize = R.styleable.AnimationSizeView_descTextSize;
    public static final int AnimationSizeView_description = R.styleable.AnimationSizeView_description;
    public static final int AnimationSizeView_gap = R.styleable.AnimationSizeView_gap;
    public static final int AnimationSizeView_horizontal = R.styleable.AnimationSizeView_horizontal;
    public static final int AnimationSizeView_lineGap = R.styleable.AnimationSizeView_lineGap;
    public static final int AnimationSizeView_size = R.styleable.AnimationSizeView_size;
    public static final int AnimationSizeView_type = R.styleable.AnimationSizeView_type;
    public static final int AnimationSizeView_unitTextColor = R.styleable.AnimationSizeView_unitTextColor;
    public static final int AnimationSizeView_unitTextSize = R.styleable.AnimationSizeView_unitTextSize;
    public static final int AnimationSizeView_valueTextColor = R.styleable.AnimationSizeView_valueTextColor;
    public static final int AnimationSizeView_valueTextSize = R.styleable.AnimationSizeView_valueTextSize;
    /**
     * One index per corner, all within the CornerEnabled array.
     */
    public static final int[] CornerEnabled = R.styleable.CornerEnabled;
    public static final int CornerEnabled_bottomLeft = R.styleable.CornerEnabled_bottomLeft;
    public static final int CornerEnabled_bottomRight = R.styleable.CornerEnabled_bottomRight;
    public static final int CornerEnabled_topLeft = R.styleable.CornerEnabled_topLeft;
    public static final int CornerEnabled_topRight = R.styleable.CornerEnabled_topRight;
    /**
     * CornerSize holds a width index and a height index.
     */
    public static final int[] CornerSize = R.styleable.CornerSize;
    public static final int CornerSize_height = R.styleable.CornerSize_height;
    public static final int CornerSize_width = R.styleable.CornerSize_width;
    /**
     * Select box indices for the selected, unselected and theme colours, plus useThemeTint.
     */
    public static final int[] SelectBox = R.styleable.SelectBox;
    public static final int SelectBox_selectedColor = R.styleable.SelectBox_selectedColor;
    public static final int SelectBox_themeColor = R.styleable.SelectBox_themeColor;
    public static final int SelectBox_unselectedColor = R.styleable.SelectBox_unselectedColor;
    public static final int SelectBox_useThemeTint = R.styleable.SelectBox_useThemeTint;
    /**
     * SelmeVioItemView indices: title, summary, action text, an icon with its colour, and
     * showLoading.
     */
    public static final int[] SelmeVioItemView = R.styleable.SelmeVioItemView;
    public static final int SelmeVioItemView_actionText = R.styleable.SelmeVioItemView_actionText;
    public static final int SelmeVioItemView_icon = R.styleable.SelmeVioItemView_icon;
    public static final int SelmeVioItemView_iconColor = R.styleable.SelmeVioItemView_iconColor;
    public static final int SelmeVioItemView_showLoading = R.styleable.SelmeVioItemView_showLoading;
    public static final int SelmeVioItemView_summary = R.styleable.SelmeVioItemView_summary;
    public static final int SelmeVioItemView_title = R.styleable.SelmeVioItemView_title;
}
