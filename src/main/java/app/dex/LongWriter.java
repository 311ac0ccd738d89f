package app.dex;

import bytes.ByteSink;

public final class LongWriter {
  // Writes only the high-order bytes of the value, dropping trailing zero bytes.
  public static void writeTrimmedLong(ByteSink sink, int type, long value) {
    int i1 = Long.numberOfTrailingZeros(value);
    int j = 64 - i1;
    // Zero has 64 trailing zeros and still gets one byte.
    if (i1 == 64) {
      j = 1;
    }
    int m = j + 7;
    int k = m >> 3;
    // Right-aligns the kept bytes: 0x3FF0000000000000 keeps 2 bytes, written 0xF0 then 0x3F.
    value >>= 64 - k * 8;
    // Byte count minus one goes into bits 5 and up, OR-ed with type.
    sink.writeByte(type | k - 1 << 5);
    while (k > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      k--;
    } 
  }
  
  public static void writeSignedLong(ByteSink sink, int type, long value) {
    // Smallest byte count that keeps the sign: -1 needs 1, 128 needs 2.
    int j = 72 - Long.numberOfLeadingZeros(value ^ value >> 63) >> 3;
    sink.writeByte(type | j - 1 << 5);
    while (j > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      j--;
    } 
  }
  
  public static void writeUnsignedLong(ByteSink sink, int type, long value) {
    int j = 64 - Long.numberOfLeadingZeros(value);
    int i = j;
    if (j == 0)
      i = 1; 
    int m = i + 7;
    int k = m >> 3;
    sink.writeByte(type | k - 1 << 5);
    while (k > 0) {
      sink.writeByte((byte)(int)value);
      value >>= 8;
      k--;
    } 
  }
}
