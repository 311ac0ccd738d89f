/*
 * Stateless holder; create() simply returns a new instance.
 */
package app.gallery.image;

public class DefaultHolder {

    public static DefaultHolder create() {
        return new DefaultHolder();
    }
}
