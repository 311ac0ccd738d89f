/*
 * Describes one popup row. It has a title given as a string resource or a literal string, optional
 * icon resources where 0 means none, and selected, checked and header flags. The static factories
 * build plain, selectable and header rows. setTitle returns the item, so it can be chained after a
 * factory to override the resource title.
 */
package app.popup;

import android.content.Context;

import res.DrawableIds;

public class ListItem {

    private int titleRes;
    private String title;
    private int primaryIconRes;
    private int secondaryIconRes;
    private boolean selected;
    private boolean checked;
    private boolean header;

    public static ListItem ofTitleRes(int titleRes) {
        ListItem item = new ListItem();
        item.titleRes = titleRes;
        return item;
    }

    public static ListItem ofSelected(int titleRes, boolean selected) {
        ListItem item = new ListItem();
        item.titleRes = titleRes;
        item.selected = selected;
        // Every selectable row carries the select icon; the selected flag only changes its state
        // when the popup binds the row.
        item.primaryIconRes = DrawableIds.common_select_icon;
        return item;
    }

    public static ListItem ofHeader(int titleRes) {
        ListItem item = new ListItem();
        item.titleRes = titleRes;
        item.header = true;
        return item;
    }

    public int getSecondaryIconRes() {
        return secondaryIconRes;
    }

    public int getPrimaryIconRes() {
        return primaryIconRes;
    }

    public String getTitle(Context context) {
        // A literal title set through setTitle wins; otherwise titleRes is resolved with the given
        // context.
        return title != null ? title : context.getString(titleRes);
    }

    public int getTitleRes() {
        return titleRes;
    }


    public boolean hasSecondaryIcon() {
        // A resource id of 0 means no icon, so any nonzero id counts as one.
        return secondaryIconRes != 0;
    }


    public boolean hasPrimaryIcon() {
        return this.primaryIconRes != 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHeader() {
        return header;
    }

    public ListItem setTitle(String title) {
        this.title = title;
        return this;
    }


}
