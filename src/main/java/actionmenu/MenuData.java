package actionmenu;

import java.util.List;


/**
 * Item list of the video action menu. Each call returns a fresh list.
 */
public class MenuData {

	/** The "more" menu of a video album selection: menu ids 0 and 1. */
	public static List<MenuItem2> getVideoItems() {
		return MenuItems.getAlternateItems();
	}
}
