/*
 * One global mutable flag, false until code assigns it.
 */
package app.startup;

public class RuntimeFlags {
    public static boolean enabled;
}
