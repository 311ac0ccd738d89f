package com.prisario.gallery.view.recyclerview;

import com.android.ijoysoftlib.view.fastscroll.SectionTextProvider;

/**
 * An adapter that names the section of a position, shown in the fast-scroll toast.
 */
public interface MultiSelectListener extends SectionTextProvider {
    String getSectionName(int position);

    @Override
    default String getSectionText(int position) {
        return getSectionName(position);
    }
}
