/*
 * Lets the user add chosen groups under one group (operation type 1) or move a handed-over set of
 * groups into a directory they browse to (operation type 2). The launch extras choose the mode,
 * and the type-2 group list travels through BundleUtil. Navigation is a stack of GroupDirectory
 * entries inherited from the base activity, with the last entry as currentDirectory.
 * switchDirectory pushes onto it, and popDirectory or the back button pops it, each time
 * re-pointing the page manager and refreshing the title. Save and confirm write to ImageDatabase
 * on a pool thread, post GroupChangedEvent on success, then finish on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import common.MessageIds;
import concurrent.ThreadPools;
import app.data.ImageDatabase;
import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.image.ImageLoader;
import app.gallery.ui2.GroupGridPage;
import app.gallery.ui2.GroupListPage2;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;
import util.BundleUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupOperationActivity extends BaseGroupActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView confirmButton;
    private ImageView saveButton;
    private TextView createButton;
    private ViewGroup bottomContainer;
    private int operationType;
    private GroupEntity group;
    private List<GroupEntity> selectedGroups;

    /**
     * Launches in operation type 1 with the target group and data type as intent extras, without
     * asking for a result.
     */
    public static void start(BaseActivity baseActivity, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(baseActivity, GroupOperationActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        intent.putExtra("operation_type", 1);
        baseActivity.startActivity(intent);
    }

    /**
     * Launches in operation type 2 with request code 8. The list is stored in BundleUtil under the
     * same key string the intent uses for the mode, and bindView reads it back with that key.
     */
    public static void startForResult(BaseActivity baseActivity, List<GroupEntity> list) {
        Intent intent = new Intent(baseActivity, GroupOperationActivity.class);
        intent.putExtra("operation_type", 2);
        BundleUtil.put("operation_type", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityGroupOperation;
    }

    @Override
    protected void bindView(View view, Bundle b) {
        super.bindView(view, b);
        group = getIntent().getParcelableExtra("group_entity");
        // Without a data_type extra the index falls back to AppFlags.pendingAction, and without an
        // operation_type extra the mode falls back to 2.
        currentIndex = getIntent().getIntExtra("data_type", AppFlags.pendingAction);
        operationType = getIntent().getIntExtra("operation_type", 2);
        // Read in both modes, but only type 2 uses it, as the groups to move and the source of the
        // cover and parent id.
        selectedGroups = (List<GroupEntity>) BundleUtil.get("operation_type", false);
        // On a fresh start the stack is reset to a single root directory built from GroupEntity(1)
        // and named with the root-group string. On restore both values come from saved state, and
        // a missing stored list becomes an empty stack.
        if (b == null) {
            GroupEntity all = new GroupEntity(1);
            all.setBucketName(getString(StringIds2.rootGroup));
            this.currentDirectory = new GroupDirectory(all);
            this.directories.clear();
            this.directories.add(currentDirectory);
        } else {
            this.currentDirectory = b.getParcelable("save_data_current_group");
            this.directories = (ArrayList<GroupDirectory>) BundleUtil.get("save_data_group_list", true);
            if (directories == null) {
                this.directories = new ArrayList<>();
            }
        }
        findViewById(IdRes.back).setOnClickListener(this);
        this.titleView = findViewById(IdRes.title);
        this.saveButton = findViewById(IdRes.groupSave);
        this.saveButton.setOnClickListener(this);
        this.createButton = findViewById(IdRes.groupCreate);
        this.createButton.setOnClickListener(this);
        this.confirmButton = findViewById(IdRes.groupConfirm);
        this.confirmButton.setOnClickListener(this);
        bottomContainer = findViewById(IdRes.pageContainer);
        // updateCover may finish the activity in type 2 when nothing was handed over. updateTitle
        // runs before setupAdapter builds the page manager, which is why it checks that manager
        // for null.
        updateCover();
        updateTitle();
        setupAdapter();
    }

    /**
     * Always shows the group-title string with the target group's bucket name; countChange is
     * never read.
     */
    public void refreshTitle(boolean countChange) {
        titleView.setText(getString(StringIds2.groupTitle, group.getBucketName()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The directory stack goes to BundleUtil and the current directory goes into the bundle;
        // bindView reads both back under the same keys.
        BundleUtil.put("save_data_group_list", directories);
        outState.putParcelable("save_data_current_group", currentDirectory);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Drops the stored directory list so a later launch cannot pick up this screen's stack.
        BundleUtil.remove("save_data_group_list");
        super.finish();
    }

    /**
     * Entering the directory that is already current does nothing, compared with equals. Otherwise
     * the old page's scroll position is saved before the switch, then the new entry is pushed and
     * shown.
     */
    public void switchDirectory(GroupEntity group) {
        GroupDirectory groupDirectory = new GroupDirectory(group);
        if (!this.currentDirectory.equals(groupDirectory)) {
            this.groupManager.saveScrollPosition();
            this.currentDirectory = groupDirectory;
            this.directories.add(groupDirectory);
            this.groupManager.setDirectory(this.currentDirectory);
            updateTitle();
        }
    }

    /**
     * Needs at least two entries: with only the root, removing it leaves get(-1) to throw.
     * onBackPressed guarantees this. Example: [root, A, B] becomes [root, A] with A current.
     */
    public void popDirectory() {
        this.directories.remove(this.directories.size() - 1);
        this.currentDirectory = this.directories.get(this.directories.size() - 1);
        this.groupManager.setDirectory(this.currentDirectory);
        updateTitle();
    }

    /**
     * Detaches any earlier manager before replacing it, then picks a list or grid page from the
     * view preference. Type 1 is seeded with a one-element list holding the target group, type 2
     * with the handed-over groups, and any other type gets no data.
     */
    public void setupAdapter() {
        if (this.groupManager != null) {
            this.groupManager.onDetach();
        }
        if (AppPreferences.getInstance().isViewAsList()) {
            this.groupManager = new GroupListPage2(this, currentDirectory, operationType, currentIndex);
        } else {
            this.groupManager = new GroupGridPage(this, currentDirectory, operationType, currentIndex);
        }
        if (operationType == 1) {
            List<GroupEntity> targetGroups = new ArrayList<>();
            targetGroups.add(group);
            this.groupManager.setData(targetGroups);
        } else if (this.operationType == 2) {
            this.groupManager.setData(selectedGroups);
        }
        this.groupManager.attach(this.bottomContainer);
    }

    @Override
    public void onBackPressed() {
        // At the root, or with an empty stack after a restore, back leaves the screen; deeper than
        // that it only pops one level.
        if (directories.isEmpty() || directories.size() <= 1) {
            super.onBackPressed();
        } else {
            popDirectory();
        }
    }

    /**
     * In type 1 the title shows the selection count once the manager has any selection, otherwise
     * the target group's name.
     */
    private void updateTitle() {
        if (operationType == 1) {
            if (this.groupManager != null && this.groupManager.getSelectedGroups().size() > 0) {
                this.titleView.setText(getString(StringIds2.selectedCount, this.groupManager.getSelectedGroups().size()));
            } else {
                this.titleView.setText(getString(StringIds2.groupTitle, this.group.getBucketName()));
            }
        } else if (operationType == 2) {
            // The create button hides once the stack is five deep: size 4 shows it, size 5 hides
            // it.
            this.createButton.setVisibility(this.directories.size() < 5 ? View.VISIBLE : View.GONE);
            // parentId stays 0 with no selection, so a directory whose group id is 0 then also
            // counts as the current parent.
            int parentId = 0;
            if (this.selectedGroups != null && this.selectedGroups.size() > 0) {
                parentId = this.selectedGroups.get(0).getParentId();
            }
            // Moving into the groups' current parent is blocked. Example: the first selected group
            // has parentId 7 and the current directory's group id is 7, so the title says it is
            // already there and confirm is disabled and dimmed to 0.4.
            if (this.currentDirectory.getGroup().getGroupId() == parentId) {
                this.titleView.setText(StringIds2.alreadyInGroup);
                this.confirmButton.setEnabled(false);
                this.confirmButton.setAlpha(0.4f);
            } else {
                this.titleView.setText(getString(StringIds2.moveToGroup, this.currentDirectory.getGroup().getBucketName()));
                this.confirmButton.setEnabled(true);
                this.confirmButton.setAlpha(1.0f);
            }
        }
    }

    private void updateCover() {
        // Only type 2 shows the selected-info panel. Its done button is wired to onClick here.
        if (operationType == 2) {
            findViewById(IdRes.selectedInfoLayout).setVisibility(View.VISIBLE);
            findViewById(IdRes.selectedInfoDone).setOnClickListener(this);
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                ImageView imageView = findViewById(IdRes.selectedInfoCover);
                GroupEntity coverEntity = null;
                // Walks the selection in order: an album entry is taken as the cover itself;
                // otherwise the first cover album with a non-empty path is taken. The search stops
                // at the first hit.
                for (GroupEntity groupEntity : selectedGroups) {
                    if (groupEntity.isAlbum()) {
                        coverEntity = groupEntity;
                        break;
                    }
                    for (GroupEntity coverAlbum : groupEntity.getCoverAlbumList()) {
                        if (!TextUtils.isEmpty(coverAlbum.getPath())) {
                            coverEntity = coverAlbum;
                            break;
                        }
                    }
                    if (coverEntity != null) {
                        break;
                    }
                }
                // Falls back to the default drawable when nothing was found or when the chosen
                // album has an empty path.
                if (coverEntity == null || TextUtils.isEmpty(coverEntity.getPath())) {
                    imageView.setImageResource(DrawableRes.defaultCover);
                } else {
                    ImageLoader.loadAlbumCover(this, coverEntity, imageView);
                }
                TextView textView = findViewById(IdRes.selectedInfoCount);
                int size = selectedGroups.size();
                // Uses the plural string when more than one group is selected, and passes the
                // count as its argument.
                textView.setText(getString(size > 1 ? StringIds2.groupsCount : StringIds2.groupCount, size));
                return;
            }
            // Reached only in type 2 with a null or empty selection, which leaves nothing to move.
            finish();
        }
    }

    public void updateCount(int count) {
        // A count of zero restores the group-name title and hides save; any other count shows it
        // in the title and reveals save.
        if (count == 0) {
            titleView.setText(getString(StringIds2.groupTitle, group.getBucketName()));
            saveButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(StringIds2.selectedCount, count));
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (groupManager != null) {
            groupManager.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routing the back button through onBackPressed makes it pop one directory level before it
        // leaves the screen.
        if (v.getId() == IdRes.back) {
            onBackPressed();
        } else if (v.getId() == IdRes.groupSave) {
            ThreadPools.getPrimaryExecutor().execute(this::addSelectedToGroup);
        } else if (v.getId() == IdRes.groupCreate) {
            // The new group is created under the current directory's group, and its result is
            // handed to setGroupEntity.
            showNewGroupDialog(currentDirectory.getGroup(), null, this::setGroupEntity);
        } else if (v.getId() == IdRes.selectedInfoDone) {
            // Returns RESULT_OK without moving anything.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == IdRes.groupConfirm) {
            // Confirm does nothing when no list was handed over.
            if (selectedGroups != null) {
                ThreadPools.getPrimaryExecutor().execute(this::moveGroupsToAlbum);
            }
        }
    }

    /**
     * Runs on the pool thread. A positive count from saveGroupsUnder counts as success. Only then
     * are the event posted and the result set, with finishing done back on the UI thread; on
     * failure the screen stays open.
     */
    private void moveGroupsToAlbum() {
        if (ImageDatabase.getInstance().saveGroupsUnder(selectedGroups, currentDirectory.getGroup()) > 0) {
            ToastUtils.showToast(this, MessageIds.messageSuccess);
            EventBus.getDefault().post(new GroupChangedEvent());
            runOnUiThread(this::finishWithResult);
        } else {
            ToastUtils.showToast(this, MessageIds.messageFailure);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the manager's current selection from the pool thread and saves it under the fixed
     * target group from the intent. On success it finishes on the UI thread without setting a
     * result.
     */
    private void addSelectedToGroup() {
        List<GroupEntity> list = groupManager.getSelectedGroups();
        if (ImageDatabase.getInstance().saveGroupsUnder(list, group) > 0) {
            EventBus.getDefault().post(new GroupChangedEvent());
            ToastUtils.showToast(this, MessageIds.messageSuccess);
            runOnUiThread(this::finish);
        } else {
            ToastUtils.showToast(this, MessageIds.messageFailure);
        }
    }
}
