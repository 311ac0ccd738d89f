/*
 * Carries the settings for writing out an image: target width and height, compression format and
 * quality, file name and path, and a callback. The constructor fixes all of these; the two URIs
 * are the only values that can change later, through their setters.
 */
package app.image.options;

import android.graphics.Bitmap;
import android.net.Uri;

public class ExportOptions {
    private int width;
    private int height;

    private Bitmap.CompressFormat format;
    private int quality;
    private String name;
    private String path;
    /**
     * Both URIs stay null until their setters run, so any code that reads them must handle null.
     */
    private Uri inputUri;
    private Uri outputUri;
    private ImageRequestInfo callback;

    public ExportOptions(int width, int height, Bitmap.CompressFormat format, int quality, String name, String path, ImageRequestInfo callback) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.name = name;
        this.path = path;
        this.callback = callback;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public Uri getInputUri() {
        return inputUri;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public ImageRequestInfo getCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setInputUri(Uri inputUri) {
        this.inputUri = inputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }
}
