/*
 * A mutable holder for one named, numbered group of themes, with flags marking it as the color
 * group, the All group or the user's Custom group. ThemeConfigParser creates and fills these
 * groups.
 */
package theme2;

import com.android.theme.WebDefaultTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeGroup {
    private int id;
    private String name;
    private boolean colors;
    private boolean all;
    private boolean custom;
    /**
     * Final but not read-only: getThemes returns this live list, and the parser adds to it
     * directly through that getter.
     */
    private final List<WebDefaultTheme> themes = new ArrayList<>();

    public void addTheme(WebDefaultTheme theme) {
        this.themes.add(theme);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<WebDefaultTheme> getThemes() {
        return themes;
    }

    public boolean isAll() {
        return all;
    }

    public boolean isColors() {
        return colors;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setColors(boolean colors) {
        this.colors = colors;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
