/*
 * Builds a new list of fixed menu entries on each call. The default list carries three string
 * resource ids as menu ids with no titles. The alternate list carries ids 0 and 1, with titles
 * already resolved to text through the application context.
 */
package actionmenu;

import java.util.ArrayList;
import java.util.List;

import app.res.StringIds2;
import util.AppContext;

public class MenuItems {

	public static List<MenuItem2> getDefaultItems() {
		List<MenuItem2> data = new ArrayList<>();
		data.add(MenuItem2.createFromResId(StringIds2.command_cast));
		data.add(MenuItem2.createFromResId(StringIds2.command_schedule_power_off));
		data.add(MenuItem2.createFromResId(StringIds2.command_sort));
		return data;
	}

	public static List<MenuItem2> getAlternateItems() {
		List<MenuItem2> data = new ArrayList<>();
		data.add(MenuItem2.create(0, AppContext.getInstance().getContext().getString(StringIds2.command_action_cut)));
		data.add(MenuItem2.create(1, AppContext.getInstance().getContext().getString(StringIds2.command_action_transfer)));
		return data;
	}
}
