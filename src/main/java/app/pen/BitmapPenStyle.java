/*
 * Holds the settings of one image-stamp brush: the folder its images live in and whether they come
 * from files or assets, the comma-separated image names, the stamp layout type, a step factor, and
 * whether stamps rotate with the path. It also carries download, save and preview paths.
 * BitmapPen.loadBitmaps and BitmapPen.draw read these values.
 */
package app.pen;

import java.util.Objects;

public class BitmapPenStyle {
    private boolean online;
    /**
     * BitmapPen treats 0 and 1 as cycling through the images, 2 as the first image at the start
     * and the second image after it, and any other value as the first image throughout except the
     * second at the final stamp.
     */
    private int type;
    private String downloadPath;
    private String savePath;
    private String unzipPath;
    private String preview;
    /**
     * Comma-separated file names, each resolved under unzipPath.
     */
    private String image;
    /**
     * BitmapPen multiplies its spacing by this value to get the step between stamps. 1 places
     * stamps edge to edge at their drawn width; values below 1 overlap them.
     */
    private float offset;
    private boolean rotate;

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getImage() {
        return image;
    }

    public float getOffset() {
        return offset;
    }

    public String getPreview() {
        return preview;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getType() {
        return type;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    /**
     * Two styles are equal when their unzipPath matches. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BitmapPenStyle that = (BitmapPenStyle) o;
        // Identity rests on unzipPath alone, so styles with the same folder but a different type,
        // offset or image list compare equal, and a null unzipPath equals only another null.
        return Objects.equals(unzipPath, that.unzipPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(unzipPath);
    }

    @Override
    public String toString() {
        // Prints every field; the online flag appears under the label isOnline.
        return "BitmapPenStyle{" +
                "isOnline=" + online +
                ", type=" + type +
                ", downloadPath='" + downloadPath + '\'' +
                ", savePath='" + savePath + '\'' +
                ", unzipPath='" + unzipPath + '\'' +
                ", preview='" + preview + '\'' +
                ", image='" + image + '\'' +
                ", offset=" + offset +
                ", rotate=" + rotate +
                '}';
    }
}
