/*
 * Callbacks for a command run: start, progress, error message and stop code.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

public interface CallCmdListener {

    void error(String msg);

    void onInnerFinish();

    void onNext();

    void onProgress(int progress);

    void onStart();

    void onStop(int code);
}
