package gallery.media;

public interface ImageSelectListener
{
  /**
   * Always invoked on the main thread after the scanned image set changes.
   */
  public default void onMediaChanged() {
  }

  /**
   * A single image was picked or added for the listening screen.
   */
  public default void onImageSelected(com.prisario.gallery.entity.ImageEntity image) {
  }
}
