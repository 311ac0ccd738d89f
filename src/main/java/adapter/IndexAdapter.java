package adapter;

/**
 * An adapter that names the section of a position, shown beside the fast-scroll bar's thumb.
 */
public interface IndexAdapter {
    String getIndexText(int position);
}
