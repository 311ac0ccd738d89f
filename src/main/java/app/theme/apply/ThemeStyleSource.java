/*
 * Contract exposing a title string and an int style id.
 */
package app.theme.apply;

public interface ThemeStyleSource {

    public String getTitle();

    public int getStyleId();

}
