/*
 * Mirrors the attribute tables that the Android build generates in R.styleable for two
 * translucent-bar layouts, a ConstraintLayout and a LinearLayout. Each layout has its attribute-id
 * array and the indexes of its attributes in that array. The values are copied from R when the
 * class is initialized.
 */
package util;

import com.prisario.browser.R;

/**
 * Holds only static fields.
 */
public final class TranslucentBarStyleable {
    /**
     * Pass this array to obtainStyledAttributes; each int below is an index into the returned
     * TypedArray. It is the same array object as R's, so writing into it changes both.
     */
    public static final int[] TranslucentBarConstraintLayout = R.styleable.TranslucentBarConstraintLayout;
    /**
     * Index of the flag that allows content to use the display cutout in landscape.
     */
    public static final int TranslucentBarConstraintLayout_allowLandscapeDisplayCutout = R.styleable.TranslucentBarConstraintLayout_allowLandscapeDisplayCutout;
    public static final int TranslucentBarConstraintLayout_allowNavigationBarPadding = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPadding;
    /**
     * The padding flags come as one general flag plus one flag per side (bottom, left, right).
     */
    public static final int TranslucentBarConstraintLayout_allowNavigationBarPaddingBottom = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingBottom;
    public static final int TranslucentBarConstraintLayout_allowNavigationBarPaddingLeft = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingLeft;
    public static final int TranslucentBarConstraintLayout_allowNavigationBarPaddingRight = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingRight;
    public static final int TranslucentBarConstraintLayout_allowStatusBarPadding = R.styleable.TranslucentBarConstraintLayout_allowStatusBarPadding;
    /**
     * Indexes of the colour attributes for the navigation bar and the status bar.
     */
    public static final int TranslucentBarConstraintLayout_navigationBarColor = R.styleable.TranslucentBarConstraintLayout_navigationBarColor;
    public static final int TranslucentBarConstraintLayout_statusBarColor = R.styleable.TranslucentBarConstraintLayout_statusBarColor;
    /**
     * Same scheme for the LinearLayout variant; its index names match the ConstraintLayout ones
     * one for one.
     */
    public static final int[] TranslucentBarLinearLayout = R.styleable.TranslucentBarLinearLayout;
    public static final int TranslucentBarLinearLayout_allowLandscapeDisplayCutout = R.styleable.TranslucentBarLinearLayout_allowLandscapeDisplayCutout;
    public static final int TranslucentBarLinearLayout_allowNavigationBarPadding = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPadding;
    public static final int TranslucentBarLinearLayout_allowNavigationBarPaddingBottom = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingBottom;
    public static final int TranslucentBarLinearLayout_allowNavigationBarPaddingLeft = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingLeft;
    public static final int TranslucentBarLinearLayout_allowNavigationBarPaddingRight = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingRight;
    /**
     * Index of the status-bar padding flag for the LinearLayout variant.
     */
    public static final int TranslucentBarLinearLayout_allowStatusBarPadding = R.styleable.TranslucentBarLinearLayout_allowStatusBarPadding;
    public static final int TranslucentBarLinearLayout_navigationBarColor = R.styleable.TranslucentBarLinearLayout_navigationBarColor;
    public static final int TranslucentBarLinearLayout_statusBarColor = R.styleable.TranslucentBarLinearLayout_statusBarColor;
}
