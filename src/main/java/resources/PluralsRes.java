/*
 * Re-exports the app's plural resource id outside the generated R class.
 */
package resources;

import com.prisario.browser.R;

public final class PluralsRes {
    public static final int item_count = R.plurals.item_count;
}
