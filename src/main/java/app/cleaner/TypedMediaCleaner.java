package app.cleaner;

/**
 * MediaCleaner bound to the type of the scanner that owns it.
 */
public class TypedMediaCleaner extends MediaCleaner {

    public TypedMediaCleaner(int deleteType) {
        super(deleteType);
    }
}
