package app.dex;

public final class DexMagic {
  /**
   * Higher levels win: 28 and up gives "039", 26–27 "038", 24–25 "037", anything lower "035".
   */
  public static String versionMagic(int apiLevel) {
    String str;
    if (apiLevel >= 28 || apiLevel >= 28) {
      str = "039";
    } else if (apiLevel >= 26) {
      str = "038";
    } else if (apiLevel >= 24) {
      str = "037";
    } else {
      str = "035";
    }
    // Always eight characters: "dex\n", three version digits, then a NUL.
    return "dex\n" + str + "\000";
  }
}
