/*
 * Supplies a gift's view; implementations decide what the flag selects.
 */
package app.gift.dialog;

import android.view.View;

public interface GiftViewProvider {
    public View getView(boolean forceNew);
}
