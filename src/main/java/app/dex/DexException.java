/*
 * Base dex error; it only passes its message to DetailedException.
 */
package app.dex;

import bytes.DetailedException;

public class DexException extends DetailedException {
  public DexException(String message) {
    super(message);
  }
}
