/*
 * Lets the user pick or create an album for a list of photos and then moves them there. The photos
 * arrive through BundleUtil under "move_list"; bindView sets up the views, reads that list and
 * runs this Runnable on the primary executor. run builds the album list off the UI thread and
 * hands it to updateGroups on the UI thread, which fills groupList and the adapter. Typing in the
 * search box filters the adapter from groupList. Tapping an album row, or confirming a new name,
 * calls moveImagesToAlbum; on success it posts AlbumMovedEvent, sets RESULT_OK and finishes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.search.SpannableEditText;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.gallery.adapter.BaseGalleryAdapter;

import dialogs.InputDialog;

import ui.callback.CreateGroupCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.album.AlbumHelper;

import app.database3.HideDbManager;

import app.theme.ThemeColors;

import theme.ThemeManager;

import concurrent.ThreadPools;

import app.gallery.ui.FileUtils;

import util.ToastUtils;
import util.BundleUtil;
import util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;
import event.AlbumMovedEvent;
import event.LockPrivateEvent;
import event.CancelLockEvent;

import app.image.ImageLoader;

public class MoveToPrivacyAlbumActivity extends BaseGalleryActivity implements Runnable {
    /**
     * Full, unfiltered album list. Search filtering, the duplicate-name check and the default
     * new-album name all read from it.
     */
    private final List<GroupEntity> groupList = new ArrayList<>();
    private SpannableEditText searchEdit;
    private ViewFlipper flipper;
    private AlbumListAdapter albumAdapter;
    /**
     * Replaced in bindView by the list passed to start. Only element 0's isPrivate flag decides
     * how the whole list is handled, in both run and moveImagesToAlbum.
     */
    private List<ImageEntity> imageList = new ArrayList<>();

    /**
     * Any editor action only hides the keyboard. Returning true consumes the action, so no default
     * handling follows.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            KeyboardUtils.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
            return true;
        }
    };

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Child 1 of the flipper holds the search field. Closing search clears the text, which makes
     * the watcher restore the full album list before the flipper switches back.
     */
    private void toggleSearch(ImageView toggle, View v) {
        if (flipper.getDisplayedChild() == 1) {
            searchEdit.setText("");
            flipper.setDisplayedChild(0);
            KeyboardUtils.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
            toggle.setImageResource(DrawableRes.ICON_SEARCH);
        } else {
            flipper.setDisplayedChild(1);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(searchEdit, this);
            toggle.setImageResource(DrawableRes.ICON_CLOSE);
        }
    }

    /**
     * The list travels through BundleUtil rather than the intent extras. Request code 8 is what
     * the caller sees in its result callback.
     */
    public static void start(BaseActivity activity, List<ImageEntity> list) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        BundleUtil.put("move_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.LAYOUT_MOVE_TO_PRIVACY_ALBUM;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(IdRes.BACK_BUTTON).setOnClickListener(view -> onBackClick(view));
        flipper = findViewById(IdRes.SEARCH_FLIPPER);
        ((TextView) findViewById(IdRes.TITLE_TEXT)).setText(StringRes.MOVE_TO_ALBUM_TITLE);

        searchEdit = findViewById(IdRes.SEARCH_EDIT);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(searchWatcher);
        ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getTheme();
        searchEdit.setHintTextColor(theme.isDark() ? 0xFFCCCCCC : 0xCCFFFFFF);
        searchEdit.setTextColor(theme.getTextColor());
        searchEdit.setHint(StringRes.SEARCH_HINT);

        ImageView searchToggle = findViewById(IdRes.SEARCH_TOGGLE);
        searchToggle.setOnClickListener(view -> toggleSearch(searchToggle, view));

        GalleryRecyclerView recyclerView = findViewById(IdRes.RECYCLER_VIEW);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAutoReverse(false);
        albumAdapter = new AlbumListAdapter(this);
        recyclerView.setAdapter(albumAdapter);

        // A null list shows a toast and finishes. The return keeps the background loader from
        // starting without images.
        imageList = (List<ImageEntity>) BundleUtil.get("move_list", true);
        if (imageList == null) {
            ToastUtils.showToast(this, StringRes.NO_IMAGES);
            finish();
            return;
        }
        // Runs run() below on a worker thread.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    /**
     * A lock-cancel event closes this picker.
     */
    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockIfNeeded();
    }

    /**
     * Deletes empty folders first, so they are not listed as albums.
     */
    @Override
    public void run() {
        FileUtils.deleteEmptyFolders();
        // When isFirstAlbumAppLocker holds, the shared AlbumHelper.groupList is used as is.
        // Otherwise bucket albums are built, and the private entry may be prepended below.
        List<GroupEntity> groupList = BaseGalleryActivity.isFirstAlbumAppLocker() ? AlbumHelper.groupList : AlbumHelper.buildBucketAlbums();
        // Photos not hidden yet may also go to the default private album (album 100, as the vault lists it).
        if (!BaseGalleryActivity.isFirstAlbumAppLocker() && !imageList.get(0).isPrivate()) {
            groupList.add(0, new GroupEntity(GroupEntity.APP_LOCKER_DEFAULT, getString(app.res.StringIds2.privateAlbum)));
            // The entry's count is the size of the list returned by the hidden-image database
            // query.
            groupList.get(0).setCount(HideDbManager.getInstance().getImagesExcludingAlbums(true).size());
        }
        // Views and the adapter are only touched on the UI thread, so the result is posted there.
        runOnUiThread(() -> onGroupsLoaded(groupList));
    }

    private void onGroupsLoaded(List<GroupEntity> groups) {
        updateGroups(groups);
    }

    /**
     * The adapter keeps its own copy, so later filtering never changes groupList.
     */
    private void updateGroups(List<GroupEntity> groups) {
        groupList.clear();
        groupList.addAll(groups);
        albumAdapter.setGroups(groups);
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // With non-empty text, a group is kept if its bucket name contains any keyword from
            // getSearchKeyList, ignoring case. The filter uses that keyword list, not the raw
            // text.
            if (charSequence.length() > 0) {
                List<GroupEntity> filtered = new ArrayList<>();
                List<SearchKeyEntity> keywords = searchEdit.getSearchKeyList();
                for (GroupEntity group : groupList) {
                    for (SearchKeyEntity key : keywords) {
                        if (group.getBucketName().toLowerCase().contains(key.getKeyword().toLowerCase())) {
                            filtered.add(group);
                            // The break stops a group from being added twice. For example,
                            // keywords "cat" and "dog" with the name "Cats and Dogs" add it once.
                            break;
                        }
                    }
                }
                albumAdapter.setGroups(filtered);
            } else {
                // Empty text shows every album again.
                albumAdapter.setGroups(groupList);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Hidden photos move to the album here; photos not hidden yet go back with the album's name to the screen that
     * opened the picker, which hides them into it (BaseGalleryActivity.checkOpenPrivacyAlbum).
     */
    private boolean moveImagesToAlbum(String name) {
        // For hidden photos, the database call's result decides success. Otherwise the name is
        // handed over and the method always reports success.
        if (imageList.get(0).isPrivate()) return HideDbManager.getInstance().moveImagesToAlbum(imageList, name);
        BundleUtil.put("privacy_album", name);
        return true;
    }

    private void showCreateAlbumDialog() {
        InputDialog dialog = new InputDialog(this, 2, new CreateGroupCallback() {
            @Override
            public void onBind(EditText input) {
                // The default name is computed against groupList, and the text is selected on
                // focus so typing replaces it.
                input.setText(AlbumHelper.newGroupName(MoveToPrivacyAlbumActivity.this, groupList));
                input.setSelectAllOnFocus(true);
                input.setHint(StringRes.ALBUM_NAME_HINT);
                KeyboardUtils.showKeyboard(input, MoveToPrivacyAlbumActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String name) {
                name = name.trim();
                // A name that is blank after trimming shows a toast and returns before dismiss, so
                // the dialog stays open for correction.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(MoveToPrivacyAlbumActivity.this, StringRes.ALBUM_NAME_HINT);
                    return;
                }
                // Names are checked against the full album list, not the filtered one shown.
                if (AlbumHelper.bucketNameInList(name, groupList)) {
                    ToastUtils.showToast(MoveToPrivacyAlbumActivity.this, StringRes.ALBUM_NAME_EXISTS);
                    return;
                }

                // The dialog is dismissed only after both checks pass.
                dialog.dismiss();
                if (moveImagesToAlbum(name)) {
                    // The album record is created only after the move succeeded.
                    HideDbManager.getInstance().createAlbum(name);
                    // Picks the plural message when more than one image is moved; 3 images give
                    // the plural text formatted with 3.
                    boolean plural = imageList.size() > 1;
                    ToastUtils.showLongToast(MoveToPrivacyAlbumActivity.this,
                            getString(plural ? StringRes.MOVED_IMAGES_PLURAL : StringRes.MOVED_IMAGE_SINGULAR, imageList.size()));
                    EventBus.getDefault().post(new AlbumMovedEvent());
                    MoveToPrivacyAlbumActivity.this.setResult(Activity.RESULT_OK);
                    MoveToPrivacyAlbumActivity.this.finish();
                } else {
                    ToastUtils.showToast(MoveToPrivacyAlbumActivity.this, StringRes.MOVE_FAILED);
                }
            }
        });
        // A failure while showing the dialog is printed and otherwise ignored.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row 0 is the "create album" entry, and the album at row p is groups[p - 1]. For example, 3
     * albums give 4 rows, and row 2 shows groups[1].
     */
    class AlbumListAdapter extends BaseGalleryAdapter {
        private final BaseGalleryActivity activity;
        private final List<GroupEntity> groups = new ArrayList<>();

        AlbumListAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        // the first row is the "create album" entry
        @Override
        public int getItemCount() {
            return groups.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is only the create row; onCreateGalleryViewHolder switches on this to
            // pick the layout.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public void onBindGalleryViewHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
            // Row 0 needs no binding, because its text is set in its holder's constructor.
            if (position > 0) {
                AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
                GroupEntity group = groups.get(position - 1);
                albumHolder.nameText.setText(group.getBucketName());
                // The default private album gets a placeholder when it has no cover path or the
                // file is gone. Every other case loads the cover through ImageLoader.
                if (group.getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT &&
                        (TextUtils.isEmpty(group.getPath()) || !new File(group.getPath()).exists())) {
                    albumHolder.thumbnail.setImageResource(DrawableRes.PLACEHOLDER_ALBUM);
                } else {
                    ImageLoader.loadAlbumCover(activity, group, albumHolder.thumbnail);
                }
                albumHolder.countText.setText(activity.getString(StringRes.ALBUM_COUNT, group.getCount()));
            }
        }

        @Override
        public BaseGalleryViewHolder onCreateGalleryViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new CreateAlbumViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.LAYOUT_CREATE_ALBUM_ITEM, parent, false));
            }
            return new AlbumViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.LAYOUT_ALBUM_ITEM, parent, false));
        }

        /**
         * Copies the given list, so callers may pass groupList itself without the adapter sharing
         * it.
         */
        public void setGroups(List<GroupEntity> groups) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }

        class CreateAlbumViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {
            CreateAlbumViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView text = itemView.findViewById(IdRes.CREATE_ALBUM_TEXT);
                text.setText(StringRes.CREATE_ALBUM);
            }

            @Override
            public void onClick(View view) {
                showCreateAlbumDialog();
            }
        }

        class AlbumViewHolder extends BaseGalleryViewHolder implements View.OnClickListener {
            public TextView nameText;
            public TextView countText;
            AppCompatImageView thumbnail;

            AlbumViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(IdRes.THUMBNAIL);
                nameText = itemView.findViewById(IdRes.NAME_TEXT);
                countText = itemView.findViewById(IdRes.COUNT_TEXT);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Subtracts the create row to get the index into groups.
                int position = getAdapterPosition() - 1;
                // For the default private album an empty name is passed instead of its display
                // name; other albums pass their bucket name.
                String bucketName = groups.get(position).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT ?
                        "" : groups.get(position).getBucketName();
                if (moveImagesToAlbum(bucketName)) {
                    boolean plural = imageList.size() > 1;
                    ToastUtils.showLongToast(MoveToPrivacyAlbumActivity.this,
                            getString(plural ? StringRes.MOVED_IMAGES_PLURAL : StringRes.MOVED_IMAGE_SINGULAR, imageList.size()));
                    EventBus.getDefault().post(new AlbumMovedEvent());
                    MoveToPrivacyAlbumActivity.this.setResult(Activity.RESULT_OK);
                    MoveToPrivacyAlbumActivity.this.finish();
                } else {
                    ToastUtils.showToast(MoveToPrivacyAlbumActivity.this, StringRes.MOVE_FAILED);
                }
            }
        }
    }
}
