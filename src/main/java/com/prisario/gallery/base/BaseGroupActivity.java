/*
 * Adds to the preview base the state that group screens share: the current group, the directory
 * being shown, a list of directories, a GroupBasePage and an index. Only the group has accessors.
 */
package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;

import app.gallery.ui2.GroupBasePage;

public abstract class BaseGroupActivity extends BasePreviewActivity {

    protected GroupEntity groupEntity;

    protected GroupDirectory currentDirectory;

    protected ArrayList<GroupDirectory> directories = new ArrayList<>();

    protected GroupBasePage groupManager;

    protected int currentIndex;

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }
}
