/*
 * Formats a byte rate with 1024-based units, truncated to two decimals: 1572864 gives 150 / 100.0,
 * which prints as "1.5 M/S".
 */
package app.util;

public class SpeedFormatter {
  public static String formatSpeed(long bytesPerSecond) {
    if (bytesPerSecond >= 1073741824L) {
      return bytesPerSecond * 100L / 1073741824L / 100.0F + " G/S";
    } 
    if (bytesPerSecond >= 1048576L) {
      return bytesPerSecond * 100L / 1048576L / 100.0F + " M/S";
    } 
    if (bytesPerSecond >= 1024L) {
      return bytesPerSecond * 100L / 1024L / 100.0F + " KB/S";
    } 
    if (bytesPerSecond == 0L)
      return "0 KB/s"; 
    // Negative rates also fall through to this branch.
    return bytesPerSecond + " byte/s";
  }
}
