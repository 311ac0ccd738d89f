package callbacks;

/**
 * The two collage starts offered by DetailDialog.showCollageChoice; each returns whether the
 * editor opened.
 */
public interface CollageChoice {
    boolean onCollage();

    boolean onCollageFiltered();
}
