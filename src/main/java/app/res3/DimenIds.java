/*
 * Holds a single dimension resource id as a compile-time constant.
 */
package app.res3;

public final class DimenIds {
  public static final int dimenId = 2131165357;
}
