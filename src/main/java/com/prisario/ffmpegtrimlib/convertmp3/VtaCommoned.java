/*
 * Builds, without running it, an ffmpeg argument array that extracts the audio of a time range
 * into an output file, after making sure the output's parent folder exists.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import com.prisario.ffmpegtrimlib.ffmpeg.CallCmdListener;
import com.prisario.ffmpegtrimlib.util.FfmpegUtil;
import com.prisario.ffmpegtrimlib.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VtaCommoned{

    public static String[] extractAudioMp3(String inputPath , String outputPath , long startTime, long endTime, boolean isMute , final CallCmdListener callCmdListener){
        FfmpegUtil.checkOrCreateParentFolder(outputPath);
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-d");
        command.add("-i");
        command.add(inputPath);
        // -vn drops the video stream, -ss and -to bound the range using times formatted by
        // FfmpegUtil, and -y overwrites an existing output file.
        command.add("-vn");
        command.add("-ss");
        command.add(FfmpegUtil.getCutForamt(startTime));
        command.add("-to");
        command.add(FfmpegUtil.getCutForamt(endTime));
        command.add("-y");
        command.add(outputPath);
        String[] commonds = command.toArray(new String[0]);
        LogUtils.i("VTACommondManager" , "command:"+Arrays.toString(commonds));
        return commonds;
    }

}
