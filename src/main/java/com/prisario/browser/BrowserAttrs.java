/*
 * Exposes the CornerFrameLayout styleable attribute array as a public constant.
 */
package com.prisario.browser;

import com.prisario.browser.R;

public final class BrowserAttrs {
    public static final int[] CornerFrameLayout = R.styleable.CornerFrameLayout;
}
