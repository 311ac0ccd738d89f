package dialog;

/**
 * Where on the screen a floating message appears.
 */
public class DialogPosition {

    int gravity;
    int yOffset;

    public DialogPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogPosition setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}
