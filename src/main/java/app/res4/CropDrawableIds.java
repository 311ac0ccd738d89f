/*
 * Holds two int constants, cropIconId and cropHandleId, read statically by callers.
 */
package app.res4;

public final class CropDrawableIds {

    public static final int cropIconId = 2131231779;

    public static final int cropHandleId = 2131231783;
}
