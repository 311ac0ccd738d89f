/*
 * Writes ints in LEB128 form to a ByteSink: seven bits per byte, lowest group first, with the top
 * bit set while more bytes follow.
 */
package app.dex;

import bytes.ByteSink;

public final class LebEncoder {
  /**
   * Counts the seven-bit groups of the value read as unsigned, so every negative int gives 5. For
   * 300 the loop shifts once and returns 2.
   */
  public static int signedIntSize(int value) {
    int extraGroups = 0;
    int rest = value >>> 7;
    while (true) {
      value = extraGroups;
      if (rest != 0) {
        rest >>>= 7;
        extraGroups++;
        continue;
      } 
      break;
    } 
    return value + 1;
  }
  
  // Signed LEB128: stop once the remaining bits are pure sign extension.
  public static void writeSignedInt(ByteSink sink, int value) {
    int end = (Integer.MIN_VALUE & value) == 0 ? 0 : -1;
    int remaining = value >> 7;
    boolean hasMore = true;
    while (hasMore) {
      // Stops once the rest is pure sign and bit 6 of this byte matches it: 64 needs 0xC0 0x00,
      // while -1 needs only 0x7F.
      hasMore = remaining != end || (remaining & 1) != (value >> 6 & 1);
      sink.writeByte((byte)(value & 0x7F | (hasMore ? 128 : 0)));
      value = remaining;
      remaining >>= 7;
    } 
  }
  
  /**
   * Uses >>>, so a negative int takes five bytes; 300 becomes 0xAC 0x02.
   */
  public static void writeUnsignedInt(ByteSink sink, int value) {
    while (true) {
      int rest = value >>> 7;
      if (rest == 0) {
        sink.writeByte((byte)(value & 0x7F));
        return;
      } 
      sink.writeByte((byte)(value & 0x7F | 0x80));
      value = rest;
    } 
  }
}
