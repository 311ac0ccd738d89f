/*
 * Holds no state; the private constructor makes create the only way to get an instance.
 */
package app.template;

public class Instances {
    private Instances() {}
    public static Instances create() {
        return new Instances();
    }
}
