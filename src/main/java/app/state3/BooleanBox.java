/*
 * Holds one boolean. The private constructor leaves create as the only way to build it.
 */
package app.state3;

public class BooleanBox {
    private boolean flag;

    private BooleanBox(boolean initialFlag) {
        this.flag = initialFlag;
    }

    public static BooleanBox create(boolean flag) {
        return new BooleanBox(flag);
    }

    public boolean getFlag() {
        return flag;
    }
}
