/*
 * Holds two booleans fixed at creation, with no getters. The factory's arguments are stored in
 * order as first and second.
 */
package app.state2;

public class BoolPairHolder {
    private boolean first;
    private boolean second;

    private BoolPairHolder(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    public static BoolPairHolder create(boolean progressBtnClickable, boolean enabled) {
        return new BoolPairHolder(progressBtnClickable, enabled);
    }
}
