package app.util;

public class SpeedFormatter {
  public static String formatSpeed(long bytesPerSecond) {
    if (bytesPerSecond >= 1073741824L) {
      // Truncated to two decimals: 1,610,612,736 gives 1.5 G/S, 1,500 gives 1.46 KB/S.
      float f = bytesPerSecond * 100L / 1073741824L / 100.0F;
      return f + " G/S";
    } 
    if (bytesPerSecond >= 1048576L) {
      float f = bytesPerSecond * 100L / 1048576L / 100.0F;
      return f + " M/S";
    } 
    if (bytesPerSecond >= 1024L) {
      float f = bytesPerSecond * 100L / 1024L / 100.0F;
      return f + " KB/S";
    } 
    if (bytesPerSecond == 0L)
      return "0 KB/s"; 
    return bytesPerSecond + " byte/s";
  }
}
