package gallery.media;

public interface ImageSelectListener
{
  /**
   * Always invoked on the main thread after the scanned image set changes.
   */
  public abstract void onMediaChanged();
}
