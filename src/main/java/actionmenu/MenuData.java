package actionmenu;

import java.util.ArrayList;
import java.util.List;

import app.res.StringIds2;

/**
 * Item lists of the photo and video action menus. Each call returns a fresh list.
 */
public class MenuData {

	/** The selection menu of the photo grid (the ids GalleryMainPage handles). */
	public static List<MenuItem2> getPhotoItems() {
		List<MenuItem2> data = new ArrayList<>();
		data.add(MenuItem2.createFromResId(StringIds2.copy_to_album));
		data.add(MenuItem2.createFromResId(StringIds2.move_to_album));
		data.add(MenuItem2.createFromResId(StringIds2.rename));
		data.add(MenuItem2.createFromResId(StringIds2.privacy));
		data.add(MenuItem2.createFromResId(StringIds2.collage));
		data.add(MenuItem2.createFromResId(StringIds2.set_as));
		data.add(MenuItem2.createFromResId(StringIds2.details));
		return data;
	}

	/** The "more" menu of a video album selection: menu ids 0 and 1. */
	public static List<MenuItem2> getVideoItems() {
		return MenuItems.getAlternateItems();
	}
}
