/*
 * Plain holder for one action-menu entry: static factories set the id and title, and getters
 * expose them. Visibility is the only state with a setter and the only flag that starts true.
 */
package actionmenu;

public class MenuItem2 {

	private int resId;
	private int menuId;
	private String title;

	private boolean visible = true;
	private boolean checked;
	private boolean selected;
	private boolean hidden;
	private boolean locked;

	/**
	 * Stores the given value as the menu id, with a null title.
	 */
	public static MenuItem2 createFromResId(int resId) {
		return create(resId, null);
	}

	public static MenuItem2 create(int menuId, String title) {
		MenuItem2 item = new MenuItem2();
		item.menuId = menuId;
		item.title = title;
		return item;
	}

	/**
	 * Same as createFromResId, but with the hidden flag set.
	 */
	public static MenuItem2 createHidden(int resId) {
		MenuItem2 item = createFromResId(resId);
		item.hidden = true;
		return item;
	}

	public String getTitle() {
		return title;
	}

	public int getResId() {
		return resId;
	}

	public int getMenuId() {
		return menuId;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
