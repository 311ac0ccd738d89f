package app.nav;

/**
 * One entry of a navigation row: its name (a string resource), a short label, an icon and a
 * colour.
 */
public class NavEntry {
    private final int name;
    private final String label;
    private final int iconRes;
    private final int color;

    public NavEntry(int name, String label, int iconRes, int color) {
        this.name = name;
        this.label = label;
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }
}
