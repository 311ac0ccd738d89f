package model;

/**
 * A mirror effect: its name, its type (0 none, 1 left half reflected to the right, 2 right half to
 * the left, 3 top half to the bottom, 4 bottom half to the top, 5 top-left quarter to all four
 * corners), and for 3D effects the overlay drawn over the reflection.
 */
public class MirrorItem {
    private String name;
    private int type;
    private String thumbPath;
    private String overlayPath;

    public MirrorItem() {
    }

    public MirrorItem(String name, int type, String thumbPath) {
        this.name = name;
        this.type = type;
        this.thumbPath = thumbPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getOverlayPath() {
        return overlayPath;
    }
}
