/*
 * Groups two static methods that take a cut callback, one also taking an integer progress value;
 * neither method body runs any code.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

public final class CutNotifier {

    public static void notifyFinish(final VTAFfmpegServiceWrapper.CutCallback cutCallback){
    }

    public static void notifyProgress(final VTAFfmpegServiceWrapper.CutCallback cutCallback, int pro) {
    }
}
