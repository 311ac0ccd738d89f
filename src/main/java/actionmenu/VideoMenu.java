/*
 * Action menu whose entries are fetched from MenuData's video items each time getItems is called.
 */
package actionmenu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class VideoMenu extends ActionMenu {

	public VideoMenu(BaseActivity activity, ActionMenu.ActionListener callback) {
		super(activity, callback);
	}

	@Override
	protected List<MenuItem2> getItems() {
		return MenuData.getVideoItems();
	}
}
