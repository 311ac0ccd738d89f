/*
 * Holds the inputs of a concatenation job on top of the base task's id, commands and type: a list
 * of source clips, a temporary data path and an output path. Each clip is a VideoCut that holds a
 * source path plus a start time and a length. No constructor is declared here, so these fields
 * start as null and callers fill them through the setters.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import java.io.Serializable;
import java.util.ArrayList;

public class ConcatTask extends BackgroundTask implements Serializable {
    private String tempDataPath;
    private ArrayList<VideoCut> videoCuts;
    private String outPath;

    public String getOutPath() {
        return outPath;
    }

    public String getTempDataPath() {
        return tempDataPath;
    }

    public ArrayList<VideoCut> getVideoCuts() {
        return videoCuts;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public void setTempDataPath(String tempDataPath) {
        this.tempDataPath = tempDataPath;
    }

    public void setVideoCuts(ArrayList<VideoCut> videoCuts) {
        this.videoCuts = videoCuts;
    }

    /**
     * Static nested, so it serializes without an enclosing ConcatTask.
     */
    public static class VideoCut implements Serializable {
        private String path;
        private long periodTime;
        private long startTime;

        public String getPath() {
            return path;
        }

        public long getPeriodTime() {
            return periodTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPeriodTime(long periodTime) {
            this.periodTime = periodTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public VideoCut(String path, long startTime, long periodTime) {
            super();
            this.path = path;
            this.startTime = startTime;
            this.periodTime = periodTime;
        }

    }


}
