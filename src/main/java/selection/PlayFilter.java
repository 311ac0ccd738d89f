/*
 * Pairs a mode with a target index. matches accepts every index when target is -1, and otherwise
 * accepts only that exact index.
 */
package selection;

public class PlayFilter {
    /**
     * Only 0 and 1 are tested: 0 fails isNotOff, 1 fails isNotSingle, and any other value passes
     * both.
     */
    private int mode;
    private int target;

    private PlayFilter(int mode, int target) {
        this.mode = mode;
        this.target = target;
    }

    public static PlayFilter of(int mode, int target) {
        return new PlayFilter(mode, target);
    }

    public boolean matches(int index) {
        return target == -1 || target == index;
    }

    public boolean isNotSingle() {
        return mode != 1;
    }

    public boolean isNotOff() {
        return mode != 0;
    }
}
