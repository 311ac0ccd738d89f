/*
 * Describes one queued job: an identifier, a command argument array, a task type and a duration.
 * Identity rests on the id alone, so equals and hashCode agree and a task can be found or removed
 * in a collection by id. Every constructor leaves a non-null id, and falls back to a random UUID
 * string when none is given.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class BackgroundTask implements Serializable {
    private String id;
    private String[] commands;
    private FfmpegTaskType ffmpegTaskType;
    /**
     * Stays 0 until setDuration is called, because no constructor sets it.
     */
    private int duration = 0;

    public BackgroundTask(String taskId) {
        this.id = taskId == null ? UUID.randomUUID().toString() : taskId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BackgroundTask) {
            BackgroundTask task = (BackgroundTask) obj;
            // Returns false when either id is null, so two tasks compare equal only once both
            // carry ids.
            if (id != null && task.id != null) {
                return id.equals(task.id);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public BackgroundTask(String[] commands, FfmpegTaskType taskType) {
        super();
        this.id = UUID.randomUUID().toString();
        this.ffmpegTaskType = taskType;
        this.commands = commands;
    }

    public String[] getCommands() {
        return commands;
    }

    public int getDuration() {
        return duration;
    }

    public FfmpegTaskType getFfmpegTaskType() {
        return ffmpegTaskType;
    }

    public String getId() {
        return id;
    }

    public void setCommands(String[] commands) {
        this.commands = commands;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFfmpegTaskType(FfmpegTaskType ffmpegTaskType) {
        this.ffmpegTaskType = ffmpegTaskType;
    }

    /**
     * Accepts null, after which equals reports false against any task.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BackgroundTask{" + "id='" + id + ", commands = " + Arrays.toString(commands) + ", ffmpegTaskType = " + ffmpegTaskType + ", duration = " + duration + "}";
    }

    public BackgroundTask() {
        super();
        this.id = UUID.randomUUID().toString();
    }

}
