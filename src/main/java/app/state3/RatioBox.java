/*
 * Holds one float ratio, set through create and read through getRatio.
 */
package app.state3;

public class RatioBox {
    private float ratio;

    private RatioBox(float ratioValue) {
        this.ratio = ratioValue;
    }

    public static RatioBox create(float ratioValue) {
        return new RatioBox(ratioValue);
    }

    public float getRatio() {
        return ratio;
    }
}
