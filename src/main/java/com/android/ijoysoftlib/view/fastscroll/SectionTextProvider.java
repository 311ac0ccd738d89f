package com.android.ijoysoftlib.view.fastscroll;

/**
 * Supplies the label text for the item at the given position.
 */
public interface SectionTextProvider {

    String getSectionText(int position);
}
