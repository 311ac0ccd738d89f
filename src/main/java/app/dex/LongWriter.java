/*
 * Writes a long as a header byte (type in the low bits, byte count minus one in bits 5 to 7)
 * followed by the kept value bytes, lowest first. The three writers differ only in which bytes
 * they keep.
 */
package app.dex;

import bytes.ByteSink;

public final class LongWriter {
  // Writes only the high-order bytes of the value, dropping trailing zero bytes.
  public static void writeTrimmedLong(ByteSink sink, int type, long value) {
    // Keeps the high-order bytes. 0x3FF0000000000000 has 52 trailing zeros, so two bytes survive,
    // the shift leaves 0x3FF0, and F0 then 3F are written.
    int trailingZeros = Long.numberOfTrailingZeros(value);
    int bitCount = 64 - trailingZeros;
    // Zero still writes one byte.
    if (trailingZeros == 64) {
      bitCount = 1;
    }
    int byteCount = (bitCount + 7) >> 3;
    value >>= 64 - byteCount * 8;
    sink.writeByte(type | byteCount - 1 << 5);
    while (byteCount > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      byteCount--;
    } 
  }
  
  public static void writeSignedLong(ByteSink sink, int type, long value) {
    // value ^ value>>63 turns a negative into its complement, so the leading zeros count from the
    // sign. 127 needs one byte, 128 needs two (80 00) and -1 needs one (FF).
    int byteCount = 72 - Long.numberOfLeadingZeros(value ^ value >> 63) >> 3;
    sink.writeByte(type | byteCount - 1 << 5);
    while (byteCount > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      byteCount--;
    } 
  }
  
  public static void writeUnsignedLong(ByteSink sink, int type, long value) {
    int bitCount = 64 - Long.numberOfLeadingZeros(value);
    int keptBits = bitCount;
    // Zero still writes one byte; 256 has nine bits and writes 00 01.
    if (bitCount == 0)
      keptBits = 1; 
    int byteCount = (keptBits + 7) >> 3;
    sink.writeByte(type | byteCount - 1 << 5);
    while (byteCount > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      byteCount--;
    } 
  }
}
