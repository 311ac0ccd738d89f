/*
 * Wraps one boolean, fixed at creation, in a package-visible field.
 */
package app.state2;

/**
 * 一个 boolean 类型的容器
 */
public class BoolHolder {
    boolean enabled;

    private BoolHolder(boolean b) {
        this.enabled = b;
    }

    public static BoolHolder create(boolean b) {
        return new BoolHolder(b);
    }
}
