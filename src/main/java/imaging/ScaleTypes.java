package imaging;

/**
 * How an image is fitted into a view.
 */
public class ScaleTypes {

    public enum ScaleMode {
        CENTER_CROP
    }
}
