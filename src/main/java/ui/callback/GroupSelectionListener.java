/*
 * Reports either the group the user chose or that the selection was cleared.
 */
package ui.callback;

import com.prisario.gallery.entity.GroupEntity;

public interface GroupSelectionListener {

    void onGroupChosen(GroupEntity group);

    void onClear();
}
