/*
 * Defines three integer identifier constants as compile-time values with no behaviour.
 */
package app.resources4;

public final class IdResources {
    public static final int idFirst = 2131362827;
    public static final int idSecond = 2131364333;
    public static final int idThird = 2131364878;
}
