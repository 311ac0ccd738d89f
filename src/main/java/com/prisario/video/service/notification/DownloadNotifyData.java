package com.prisario.video.service.notification;

import java.io.Serializable;

/**
 * What one download's notification shows: its notification id, the status text, the file name
 * and the percent done.
 */
public class DownloadNotifyData implements Serializable {
    private final int id;
    private final String content;
    private final String title;
    private final int progress;

    public DownloadNotifyData(int id, String content, String title, int progress) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }
}
