/*
 * Copies shadowAttrId from another package's static field into this package's constant holder.
 */
package app.res4;

public final class ShadowAttrIds {

    public static final int shadowAttrId = com.prisario.browser.R.attr.shadowAttrId;
}
