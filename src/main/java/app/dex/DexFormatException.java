/*
 * Final DexException subtype that only forwards its message upward.
 */
package app.dex;

public final class DexFormatException extends DexException {
  public DexFormatException(String message) {
    super(message);
  }
}
