/*
 * Gives the downloader a fixed save path, the download directory plus the stored name, whatever
 * URL it asks about.
 */
package app.transfer;

import app.music.util.AudioFileChecker;

import downloader.SavePathProvider;

public class DownloadPathProvider implements SavePathProvider {

    private String fileName;

    public DownloadPathProvider(String name) {
        this.fileName = name;
    }

    @Override
    public String getSavePath(String url) {
        return AudioFileChecker.getDownloadDir() + "/" + fileName;
    }
}
