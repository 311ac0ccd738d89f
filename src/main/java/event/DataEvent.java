package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Carries an index that is fixed at creation through of().
 */
public class DataEvent {
    public final int index;
    private ImageEntity image;

    private DataEvent(int index) {
        this.index = index;
    }

    public static DataEvent of(int index) {
        return new DataEvent(index);
    }

    public ImageEntity getImage() {
        return image;
    }

    /** Same as of(index); the name the gallery receivers use. */
    public static DataEvent obtain(int index) {
        return of(index);
    }

    /** Same as of(index); the name the gallery screens use. */
    public static DataEvent create(int index) {
        return of(index);
    }
}
