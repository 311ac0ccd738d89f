/*
 * Holds the width, height, rotation and duration read by VideoCutter.readMetadata. Only rotation
 * has a getter, so only rotation is read back.
 */
package app.video;

class VideoMetadata {
    private int duration;
    private int height;
    private int rotation;
    private int width;

    VideoMetadata() {
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
