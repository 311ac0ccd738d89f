/*
 * Copies appNameId from another package's static field into this package's constant holder.
 */
package app.res4;

public final class AppStringIds {

    public static final int appNameId = com.prisario.browser.R.string.appNameId;
}
