/*
 * Lets the user pick a destination album and then copies or moves a list of images there,
 * according to the is_copy extra. The image list arrives through BundleUtil, and a missing list
 * ends the screen before its layout is set. Albums load on a pool thread in run, which drops the
 * images' shared source album, and are shown by AlbumAdapter, whose first row creates a new album
 * instead. A search mode filters the loaded albums by keyword, and an album that needs media
 * access asks for all-files access instead of taking the images. The result listener sets
 * RESULT_OK and finishes.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.BaseGalleryAdapter;
import app.gallery.album.AlbumHelper;
import ui.callback.CreateGroupCallback;
import concurrent.ThreadPools;
import app.data.ImageDatabase;
import dialogs.CreateGroupDialog;
import helper.AlbumFileUtils;
import app.gallery.ui.AppFlags;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.MediaUriUtils;
import app.image.ImageLoader;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;
import theme.ThemeManager;
import app.storage.StoragePermission;
import app.theme.ThemeColors;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.search.SpannableEditText;

import util.BundleUtil;
import util.FileUtils;
import util.KeyboardUtils;
import util.ListUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveToAlbumActivity extends BaseGalleryActivity implements Runnable, ImageOperations.OnResultListener {
    private AlbumAdapter albumAdapter;
    private List<ImageEntity> imageList = new ArrayList<>();
    /**
     * The full loaded album list. The adapter keeps its own copy, which may be the filtered view.
     */
    private final List<GroupEntity> groupList = new ArrayList<>();
    private boolean isCopy;
    /**
     * Result of AlbumHelper.noImageFlagged over the images, passed into every media-access check
     * on the rows.
     */
    private boolean hasPrivateAlbum;
    private ViewFlipper viewFlipper;
    private SpannableEditText searchEdit;
    /**
     * Any editor action only hides the keyboard and is consumed by returning true.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            KeyboardUtils.hideKeyboard(searchEdit, MoveToAlbumActivity.this);
            return true;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matches against the search field's key list rather than the raw text. An album stays
            // when its bucket name contains any keyword, ignoring case, and the break adds it only
            // once. Example: keys "cam" and "trip" keep "Camera" once. Empty text restores the
            // full list.
            if (s.length() > 0) {
                List<GroupEntity> newList = new ArrayList<>();
                List<SearchKeyEntity> keys = searchEdit.getSearchKeyList();
                for (GroupEntity group : groupList) {
                    for (SearchKeyEntity entity : keys) {
                        if (group.getBucketName().toLowerCase().contains(entity.getKeyword().toLowerCase())) {
                            newList.add(group);
                            break;
                        }
                    }
                }
                albumAdapter.updateList(newList);
            } else {
                albumAdapter.updateList(groupList);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Hands the images over through BundleUtil rather than the intent and asks for a result with
     * request code 8.
     */
    public static void start(BaseActivity activity, List<ImageEntity> list, boolean copy) {
        Intent intent = new Intent(activity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", copy);
        BundleUtil.put("move_or_copy_list", list);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // When the handed-over list is missing, this shows a data-error toast, finishes and
        // returns true instead of deferring to the base.
        isCopy = getIntent().getBooleanExtra("is_copy", false);
        imageList = (List<ImageEntity>) BundleUtil.get("move_or_copy_list", true);
        if (imageList == null) {
            ToastUtils.showToast(this, StringIds2.dataError);
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityMoveToAlbum;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        findViewById(IdRes.back).setOnClickListener(this::onBackClick);
        viewFlipper = findViewById(IdRes.searchFlipper);
        ((TextView) findViewById(IdRes.headerTitle)).setText(getString(isCopy ? StringIds2.copyTo : StringIds2.moveTo));
        searchEdit = findViewById(IdRes.searchEdit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(searchTextWatcher);
        ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getTheme();
        // The hint color depends on whether the theme is in dark mode; the text color comes from
        // the theme.
        searchEdit.setHintTextColor(theme.isDarkMode() ? 0xffcccccc : 0xccffffff);
        searchEdit.setTextColor(theme.getTextColor());
        searchEdit.setHint(StringIds2.searchHint);
        ImageView imageView = findViewById(IdRes.searchToggle);
        imageView.setOnClickListener(view1 -> toggleSearch(imageView, view1));
        GalleryRecyclerView recyclerView = findViewById(IdRes.albumList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(albumAdapter = new AlbumAdapter());
        recyclerView.setAutoReverse(false);
        // The album load starts last, after the adapter exists, because its result is posted
        // straight into albumAdapter.
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void toggleSearch(ImageView imageView, View view) {
        // Child 1 is search mode. Closing it clears the text, which makes the watcher restore the
        // full list, then hides the keyboard and restores the search icon.
        if (viewFlipper.getDisplayedChild() == 1) {
            searchEdit.setText("");
            viewFlipper.setDisplayedChild(0);
            KeyboardUtils.hideKeyboard(searchEdit, this);
            imageView.setImageResource(DrawableRes.searchIcon);
        } else {
            viewFlipper.setDisplayedChild(1);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(searchEdit, this);
            imageView.setImageResource(DrawableRes.closeIcon);
        }
    }

    private void onGroupsLoaded(List list) {
        // Runs on the UI thread with the list posted from run; empty folders are deleted before
        // the albums are shown.
        AlbumFileUtils.deleteEmptyFolders();
        setGroups(list);
    }

    private void setGroups(List<GroupEntity> list) {
        groupList.clear();
        groupList.addAll(list);
        // Computed before updateList so the rows bound afterwards see the current flag.
        hasPrivateAlbum = AlbumHelper.noImageFlagged(imageList);
        albumAdapter.updateList(list);
    }


    @Override
    public void onResult(boolean success) {
        setResult(RESULT_OK);
        finish();
    }


    // bucket id shared by all images, or 0 when they differ
    private int getCommonBucketId() {
        // Examples: buckets [5, 5, 5] give 5, [5, 9] give 0, and a null or empty list gives 0.
        if (imageList == null) {
            return 0;
        }
        if (imageList.size() == 1) {
            return imageList.get(0).getBucketId();
        }
        if (imageList.isEmpty()) {
            return 0;
        }
        int bucketId = imageList.get(0).getBucketId();
        for (ImageEntity imageEntity : imageList) {
            if (bucketId != imageEntity.getBucketId()) {
                return 0;
            }
        }
        return bucketId;
    }

    private void showCreateAlbumDialog() {
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(this, new CreateGroupCallback() {
            @Override
            public void onShow(EditText editText) {
                // Pre-fills a suggested album name and selects it on focus, so typing replaces it.
                editText.setText(AlbumFileUtils.newAlbumName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String groupPath) {
                // The album entity is built only from the chosen path, and its name is the path's
                // file name. This activity then acts as the result listener for the copy or move.
                dialog.dismiss();
                GroupEntity entity = new GroupEntity();
                entity.setAlbumPath(groupPath);
                entity.setBucketName(AlbumFileUtils.getFileName(groupPath));
                if (isCopy) {
                    ImageOperations.copyToAlbum(MoveToAlbumActivity.this, imageList, entity, MoveToAlbumActivity.this);
                } else {
                    ImageOperations.moveToAlbum(MoveToAlbumActivity.this, imageList, entity, MoveToAlbumActivity.this);
                }

            }
        });
        // If showing fails, the stack trace is printed and no dialog appears.
        try {
            createGroupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2003 matches the request made from an album row. Once all-files access is granted on
        // Android R or later, the rows are rebound so their dimming and tap checks are evaluated
        // again.
        if (requestCode == 2003
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && StoragePermission.hasAllFilesAccess()) {
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void run() {
        // Runs on the pool thread.
        List<GroupEntity> list = AlbumHelper.getMainAlbums(this);
        int commonBucketId = getCommonBucketId();
        // When every image comes from one album, that album is removed from the targets. A
        // panorama bucket id is first mapped to the video bucket id, so the album with the video
        // bucket id is the one removed.
        if (commonBucketId != 0) {
            int bucketId = commonBucketId == ImageDatabase.panoramaBucketId ? ImageDatabase.videoBucketId : commonBucketId;
            ListUtils.removeIf(list, groupEntity -> bucketId == groupEntity.getBucketId());
        }
        runOnUiThread(() -> onGroupsLoaded(list));
    }

    /**
     * Row 0 is always the create-album row, so album rows are shifted by one. The count is groups
     * plus one, which keeps the create row even when no albums match.
     */
    class AlbumAdapter extends BaseGalleryAdapter {
        final List<GroupEntity> groups = new ArrayList<>();

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they follow the row rather than the album when the filter
            // changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        protected int getCount() {
            return groups.size() + 1;
        }

        @Override
        public void bindViewHolder(BaseGalleryAdapter.BaseGalleryViewHolder holder, int position, List<Object> payloads) {
            // Row 0 binds nothing here; its label is set when its holder is built.
            if (position > 0) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                GroupEntity group = groups.get(position - 1);
                // Albums that need media access are dimmed to 0.3 alpha, and a tap on them asks
                // for access instead.
                if (MediaUriUtils.requiresMediaAccess(MoveToAlbumActivity.this, group.getAlbumPath(), hasPrivateAlbum)) {
                    albumViewHolder.itemView.setAlpha(0.3f);
                } else {
                    albumViewHolder.itemView.setAlpha(1.0f);
                }
                albumViewHolder.pinView.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                // The pin icon and its colored background are shown or hidden together.
                albumViewHolder.colorView.setVisibility(group.isPin() ? View.VISIBLE : View.GONE);
                // The lock icon needs all three: the AppFlags.animateEnabled flag set, an album
                // that is not a system album, and a path that is a video file.
                boolean shouldShowLock = AppFlags.animateEnabled &&
                        !AlbumHelper.isSystemAlbum(group) &&
                        FileUtils.isVideoFile(group.getPath());
                albumViewHolder.lockIconView.setVisibility(shouldShowLock ? View.VISIBLE : View.GONE);
                albumViewHolder.nameView.setText(group.getBucketName());
                ImageLoader.loadAlbumCover(MoveToAlbumActivity.this, group, albumViewHolder.thumbView);
                albumViewHolder.countView.setText(getString(StringIds2.itemCount, group.getCount()));
            }

        }

        @Override
        public BaseGalleryAdapter.BaseGalleryViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new AddViewHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(LayoutRes.itemAddAlbum, parent, false));
            }
            return new AlbumViewHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(LayoutRes.itemAlbum, parent, false));
        }

        /**
         * Copies into the adapter's own list, so passing groupList here does not share it.
         */
        public void updateList(List<GroupEntity> list) {
            groups.clear();
            groups.addAll(list);
            notifyDataSetChanged();
        }

        class AlbumViewHolder extends BaseGalleryAdapter.BaseGalleryViewHolder implements View.OnClickListener {
            ImageView thumbView;
            ImageView pinView;
            ColorImageView colorView;
            ImageView lockIconView;
            public TextView nameView;
            public TextView countView;

            AlbumViewHolder(View view) {
                super(view);
                this.thumbView = view.findViewById(IdRes.albumThumb);
                this.pinView = view.findViewById(IdRes.albumPin);
                this.colorView = view.findViewById(IdRes.albumPinBackground);
                this.nameView = view.findViewById(IdRes.albumName);
                this.countView = view.findViewById(IdRes.albumCount);
                this.lockIconView = view.findViewById(IdRes.albumLockIcon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Subtracts one for the create row. The create row, or a holder that is no longer
                // bound and reports -1, gives a negative index and is ignored.
                int position = getAdapterPosition() - 1;
                if (position < 0) {
                    return;
                }
                GroupEntity group = groups.get(position);
                // A row that needs media access only requests all-files access on Android R or
                // later with code 2003; on earlier versions the tap does nothing.
                if (MediaUriUtils.requiresMediaAccess(MoveToAlbumActivity.this, group.getAlbumPath(), hasPrivateAlbum)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        StoragePermission.requestAllFilesAccess(MoveToAlbumActivity.this, 2003);
                    }
                    return;
                }
                // Copies or moves every handed-over image into the tapped album, with the activity
                // as the result listener.
                if (isCopy) {
                    ImageOperations.copyToAlbum(MoveToAlbumActivity.this, imageList, group, MoveToAlbumActivity.this);
                } else {
                    ImageOperations.moveToAlbum(MoveToAlbumActivity.this, imageList, group, MoveToAlbumActivity.this);
                }
            }
        }

        class AddViewHolder extends BaseGalleryAdapter.BaseGalleryViewHolder implements View.OnClickListener {
            /**
             * The create row's label is set once here and its tap opens the new-album dialog.
             */
            AddViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                ((TextView) view.findViewById(IdRes.addAlbumText)).setText(StringIds2.newAlbum);
            }

            @Override
            public void onClick(View v) {
                showCreateAlbumDialog();
            }
        }
    }
}
