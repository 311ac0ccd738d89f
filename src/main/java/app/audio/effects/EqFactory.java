package app.audio.effects;

import android.media.audiofx.DynamicsProcessing;

/** Factory class for making the #Eq objects. */
public final class EqFactory {

  /**
   * Creates a new instance of {@link DynamicsProcessing#Eq}.
   *
   * @param inUse Indicates whether the stage containing the EQ is in use or not.
   * @param enabled Indicates whether this stage is enabled or not
   * @param bandCount EQ Band count
   */
  public static DynamicsProcessing.Eq createEq(boolean inUse, boolean enabled, int bandCount) {
    // Band count is fixed here; the returned Eq's band list cannot be resized later.
    return new DynamicsProcessing.Eq(inUse, enabled, bandCount);
  }

}
