/*
 * Plain holder for a share entry: title, drawable resource id, an enable flag defaulting to true,
 * and a selected flag. ShareAdapter reads the title and the drawable.
 */
package com.prisario.ffmpegtrimlib.view;

public class EditItem {
    private String title;
    private int drawableId;
    private boolean enable;
    private boolean isSelected = false;


    public EditItem(String title, int drawableId) {
        this.title = title;
        this.drawableId = drawableId;
        this.enable = true;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawableId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDrawable(int drawableId) {
        this.drawableId = drawableId;
    }

    @Override
    public String toString() {
        return "EditItem[title=" + title + ", drawableId=" + drawableId + "]";
    }


    @Override
    public boolean equals(Object obj) {
        // Compares the selected state, title and drawable id. The enable flag is ignored.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (this.isSelected != ((EditItem) obj).isSelected) return false;
        if (!this.title.equals(((EditItem) obj).title)) return false;
        if (this.drawableId != ((EditItem) obj).drawableId) return false;
        return true;
    }
}
