package menu;

/**
 * One item of an editor menu or tool strip: the action code (kept as the item view's tag), its
 * icon and its title.
 */
public class MenuEntry {
    private final int type;
    private final int iconRes;
    private final int titleRes;

    public MenuEntry(int type, int iconRes, int titleRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
