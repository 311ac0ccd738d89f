/*
 * Mirrors the R.id values of the list screen's views and menu items, so code in other packages can
 * refer to them without the app's R class.
 */
package resources;

import com.prisario.browser.R;

public final class ViewIdRes {
    /**
     * Like every field here, this copies the R.id value of the same name, so renaming the resource
     * stops this class from compiling.
     */
    public static final int control_panel_container = R.id.control_panel_container;
    public static final int delete_button = R.id.delete_button;
    public static final int display_panel_container = R.id.display_panel_container;
    public static final int empty_view_stub = R.id.empty_view_stub;
    public static final int item_check_box = R.id.item_check_box;
    public static final int item_cover = R.id.item_cover;
    public static final int item_info = R.id.item_info;
    public static final int item_title = R.id.item_title;
    public static final int menu_delete = R.id.menu_delete;
    public static final int menu_select = R.id.menu_select;
    public static final int menu_select_all = R.id.menu_select_all;
    public static final int recycler_view = R.id.recycler_view;
    public static final int select_all_button = R.id.select_all_button;
    public static final int select_button = R.id.select_button;
    public static final int toolbar = R.id.toolbar;
}
