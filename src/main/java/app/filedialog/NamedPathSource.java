/*
 * A PathSource that also provides a name to display.
 */
package app.filedialog;

public interface NamedPathSource extends PathSource {

    String getDisplayName();
}
