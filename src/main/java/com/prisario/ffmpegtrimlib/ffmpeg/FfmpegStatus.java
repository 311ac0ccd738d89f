package com.prisario.ffmpegtrimlib.ffmpeg;

/**
 * State of the ffmpeg queue as seen by VTAFfmpegServiceWrapper.
 */
public enum FfmpegStatus {
    EXECUTE_IDLE,
    EXECUTE_START
}
