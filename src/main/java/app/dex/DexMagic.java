/*
 * Builds the dex header magic: "dex\n", then three version digits chosen by API level, then a NUL.
 * Level 27, for example, yields 038.
 */
package app.dex;

public final class DexMagic {
  public static String versionMagic(int apiLevel) {
    String version;
    if (apiLevel >= 28 || apiLevel >= 28) {
      version = "039";
    } else if (apiLevel >= 26) {
      version = "038";
    } else if (apiLevel >= 24) {
      version = "037";
    } else {
      version = "035";
    }
    return "dex\n" + version + "\000";
  }
}
