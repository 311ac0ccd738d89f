/*
 * Abstract page for media and groups with a select mode, a select-all check, a selection counter
 * and action buttons. The constructor inflates two layouts: one for the selection bar (rootView)
 * and one for the content (view). It then lets the subclass build its adapter and finally sets the
 * privacy banner. Two selection listeners keep the counter, the select-all check and the refresh
 * layout in step with group and image selection. Clicks on the bar and the empty view go through
 * onClick. Choices from PhotoMenu and from the menus built here go through onMenuItemClick, which
 * dispatches on the menu id to dialogs, activities and image operations.
 */
package app.gallery.ui2;

import actionmenu.ActionMenu;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.database3.HideDbManager;
import app.gallery.adapter.AlbumController;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.DeviceAdminManager;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import ui.callback.CreateGroupCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.UninstallProtectionActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import decoration.GridSpacingDecoration;
import app.spacing.ListSpacingDecoration;

import dialogs.BooleanChoiceDialog;
import dialogs.DetailDialog;
import dialogs.InputDialog;

import event.AlbumMovedEvent;
import org.greenrobot.eventbus.EventBus;
import event.PrivacyEvent;

import java.util.ArrayList;
import java.util.List;

import listener.ItemOperationListener;

import app.gallery.scan.AlbumDataLoader;

import app.util2.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

public abstract class MediaSelectPage extends BaseAlbumPage {
    protected AlbumDataLoader selectionMenu;
    protected GridLayoutManager layoutManager;
    protected List<ImageEntity> images;
    protected ColorImageView selectAllCheck;
    protected TextView countView;
    protected View privacyBanner;
    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout slidingSelect;
    protected GalleryRecyclerView recyclerView;
    protected GridSpacingDecoration gridSpacing;
    protected ListSpacingDecoration listSpacing;
    protected LottieAnimationView loadingView;
    protected View emptyView;
    protected final PageFactory pageFactory;
    protected ActionMenu bucketPopup;
    protected ActionMenu menuPopup;
    /**
     * Reacts to image selection. A count change redraws the counter. Entering or leaving select
     * mode also tells the activity, which must implement ItemOperationListener, and resets the
     * counter to zero.
     */
    protected SelectionManager.ImageSelectListener imageSelectListener = new SelectionManager.ImageSelectListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectionCount();
        }

        @Override
        public void onSelectModeChanged(boolean changed) {
            refreshLayout.setSelectModel(changed);
            ((ItemOperationListener) activity).setSelectMode(changed);
            resetSelectionCount();
        }

        @Override
        public void onSelectionChanged() {
            onSelectionEnd();
        }
    };
    /**
     * Group selection only updates the counter and the refresh layout's select mode. Unlike the
     * image listener, it neither notifies the activity nor resets the counter.
     */
    protected SelectionManager2.GroupSelectListener groupSelectListener = new SelectionManager2.GroupSelectListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectionCount();
        }

        @Override
        public void onSelectModeChanged(boolean changed) {
            refreshLayout.setSelectModel(changed);
        }
    };

    public MediaSelectPage(BaseGalleryActivity activity, PageFactory pageFactory) {
        super(activity);
        this.pageFactory = pageFactory;
        // Order matters: initAdapter needs the views from initViews, and updatePrivacyBanner needs
        // privacyBanner. initAdapter runs inside this constructor, before the subclass's own field
        // initializers and constructor body, so it cannot rely on them.
        initViews();
        initAdapter();
        updatePrivacyBanner();
    }

    protected abstract void onSelectAllChanged(boolean selected);

    protected void updateSelectionCount() {
        List<GroupEntity> selectedGroups = getGroupSelector().getSelection();
        // Counts chosen groups and images together; for example, 2 groups and 5 images show 7.
        int selectedCount = selectedGroups.size() + getImageSelector().getSelection().size();
        countView.setText(activity.getString(StringIds2.ac, Integer.valueOf(selectedCount)));
        // The select-all check is on only when both lists are fully chosen. For example, 3 of 3
        // groups with 10 of 10 images turns it on, while 3 of 3 groups with 9 of 10 images leaves
        // it off.
        boolean allSelected = selectedGroups.size() == getSelectedGroups().size()
                && getSelectedImages().size() == getImageSelector().getSelection().size();
        selectAllCheck.setSelected(allSelected);
    }

    protected abstract List<GroupEntity> getSelectedGroups();

    protected abstract List<ImageEntity> getSelectedImages();

    protected abstract SelectionManager2 getGroupSelector();

    protected abstract SelectionManager getImageSelector();

    protected abstract List<ImageEntity> getAllImages();

    protected abstract List<ImageEntity> getSelectedMedia();

    protected abstract void initAdapter();

    protected void initViews() {
        rootView = activity.getLayoutInflater().inflate(StringIds.e4, null);
        selectAllCheck = rootView.findViewById(IdRes.ye);
        selectAllCheck.setBackgroundView(rootView.findViewById(IdRes.ze));
        selectAllCheck.setOnClickListener(this);
        countView = rootView.findViewById(IdRes.Be);
        rootView.findViewById(IdRes.Ce).setOnClickListener(this);
        // Je is hidden and Me is shown and clickable. Ce, Me and He fall through onClick into
        // handleActionClick.
        rootView.findViewById(IdRes.Je).setVisibility(View.GONE);
        rootView.findViewById(IdRes.Me).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.Me).setOnClickListener(this);
        rootView.findViewById(IdRes.He).setOnClickListener(this);
        view = activity.getLayoutInflater().inflate(StringIds.w4, null);
        this.privacyBanner = view.findViewById(IdRes.oj);
        this.privacyBanner.setOnClickListener(this);
        ((TextView) view.findViewById(IdRes.nj)).setText(
                String.format(activity.getResources().getString(StringIds2.Ed),
                        activity.getResources().getString(StringIds2.x)));
        refreshLayout = view.findViewById(IdRes.yh);
        slidingSelect = view.findViewById(IdRes.If);
        recyclerView = view.findViewById(IdRes.rc);
        refreshLayout.setRecyclerView(recyclerView);
        // The fixed spacing is attached now. The 16 dp grid and list decorations are only created
        // here and kept in fields, not attached.
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        gridSpacing = new GridSpacingDecoration(DensityUtils.dp2px(activity, 16.0f), 0);
        recyclerView.setAutoReverse(false);
        listSpacing = new ListSpacingDecoration(DensityUtils.dp2px(activity, 16.0f));
        // The list starts hidden while the loading animation plays.
        recyclerView.setVisibility(View.GONE);
        loadingView = view.findViewById(IdRes.k9);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        emptyView = view.findViewById(IdRes.X3);
        emptyView.findViewById(IdRes.I6).setOnClickListener(this);
        ViewUtils.setupEmptyView(emptyView, new GroupEntity(GroupEntity.PRIVACY_ID, activity.getString(StringIds2.Da)));
    }

    protected abstract void onSelectionEnd();

    public void renameGroup(GroupEntity group) {
        // The bucket's images are read once, when the dialog is built, and that list is what gets
        // moved on confirm.
        List<ImageEntity> images = HideDbManager.getInstance().getImagesByBucket(group.getBucketName());
        InputDialog dialog = new InputDialog(activity, 1, new CreateGroupCallback() {
            @Override
            public void onConfirm(Dialog dialog, String content) {
                content = content.trim();
                // Returning without dismissing keeps the dialog open, so the user can correct the
                // name.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(activity, StringIds2.u7);
                    return;
                }
                // A name already used by a group in getSelectedGroups is rejected the same way.
                if (AlbumHelper.bucketNameInList(content, getSelectedGroups())) {
                    ToastUtils.show(activity, StringIds2.m);
                    return;
                }
                dialog.dismiss();
                // Images are moved first. Only if the move reports success are onEmptyAction
                // called, the album renamed in the database and AlbumMovedEvent posted.
                if (HideDbManager.getInstance().moveImagesToAlbum(images, content)) {
                    onEmptyAction();
                    HideDbManager.getInstance().renameAlbum(group, content);
                    EventBus.getDefault().post(new AlbumMovedEvent());
                }
            }

            @Override
            public void onPrepare(EditText editText) {
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(StringIds2.u7);
                KeyboardUtils.showSoftInput(editText, activity);
            }
        });
        // Any exception from showing the dialog is swallowed, so the rename dialog simply does not
        // appear.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    protected void handleActionClick(View view) {
        List<ImageEntity> selected = getSelectedMedia();
        // Every bar action, including the PhotoMenu on He, needs at least one selected item;
        // otherwise only a toast shows.
        if (selected.isEmpty()) {
            ToastUtils.show(activity, StringIds2.bc);
            return;
        }

        int id = view.getId();
        if (id == IdRes.Ce) {
            // Delete and unhide both call onEmptyAction only when their callback reports true.
            ImageOperations.deleteImages(activity, selected, isDeleted -> reloadAfterDelete(isDeleted));
        } else if (id == IdRes.Me) {
            DetailDialog.showActionDialog(activity, anchor -> unhideImages(selected, anchor));
        } else if (id == IdRes.He) {
            // The menu reports the user's choice back to this page's onMenuItemClick.
            PhotoMenu menu = new PhotoMenu(activity, this);
            menu.show(view);
        }
    }

    private void reloadAfterDelete(boolean deleted) {
        if (deleted) {
            onEmptyAction();
        }
    }

    private void unhideImages(List<ImageEntity> selected, View anchor) {
        ImageOperations.unhideImages(activity, selected, isMoved -> reloadAfterUnhide(isMoved));
    }

    private void reloadAfterUnhide(boolean moved) {
        if (moved) {
            onEmptyAction();
        }
    }

    public void addToPrivacy() {
        // The activity, as ItemOperationListener, must report at least one item before
        // AddPrivacyActivity starts.
        if (((ItemOperationListener) activity).getItemCount() < 1) {
            ToastUtils.show(activity, StringIds2.E7);
            return;
        }
        AddPrivacyActivity.start(activity, "");
    }

    public void updatePrivacyBanner() {
        // Hidden while the device admin is active and shown otherwise.
        privacyBanner.setVisibility(DeviceAdminManager.getInstance().isAdminActive() ? View.GONE : View.VISIBLE);
    }

    protected void resetSelectionCount() {
        countView.setText(activity.getString(StringIds2.ac, 0));
        selectAllCheck.setSelected(false);
    }

    protected abstract void onBatchAction();

    @Override
    public void onDetach() {
        // The base detach runs first; then any open popups are dismissed.
        super.onDetach();
        if (bucketPopup != null) {
            bucketPopup.onDismiss();
        }
        if (menuPopup != null) {
            menuPopup.onDismiss();
        }
    }

    @Override
    public List<MenuItem2> getGroupMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(StringIds2.Ub));
        // The c5 entry, created hidden, is added only when there are at least three groups. Ub and
        // Tb are always present.
        if (getSelectedGroups().size() >= 3) {
            items.add(MenuItem2.createHidden(StringIds2.c5));
        }
        items.add(MenuItem2.createFromResId(StringIds2.Tb));
        return items;
    }

    @Override
    public List<MenuItem2> getImageMenuItems() {
        List<ImageEntity> selected = getSelectedMedia();
        List<MenuItem2> items = new ArrayList<>();

        // True when exactly one group is chosen and it is the APP_LOCKER_DEFAULT album.
        boolean isAllAppsOnly = getGroupSelector().getSelection().size() == 1
                && getGroupSelector().getSelection().get(0).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
        MenuItem2 setWallpaper = MenuItem2.createFromResId(StringIds2.G6);
        // G6 is hidden when more than one group is chosen, when the single chosen group is the
        // default one, or when any image is chosen. For example, one ordinary group and no images
        // leaves it visible.
        if (getGroupSelector().getSelection().size() > 1 || isAllAppsOnly
                || !getImageSelector().getSelection().isEmpty()) {
            setWallpaper.setVisible(false);
        }
        items.add(setWallpaper);
        items.add(MenuItem2.createFromResId(StringIds2.J6));

        MenuItem2 setProfile = MenuItem2.createFromResId(StringIds2.lc);
        // lc stays visible only when exactly one item is selected and containsDisplayableImage
        // returns false for it.
        if (selected.size() != 1 || AlbumHelper.containsDisplayableImage(selected)) {
            setProfile.setVisible(false);
        }
        items.add(setProfile);

        return items;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored before any dispatch.
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == IdRes.oj) {
            UninstallProtectionActivity.start(activity);
        } else if (id == IdRes.I6) {
            addToPrivacy();
        } else if (id == IdRes.ye) {
            // Passes the opposite of the check's current state, so each tap toggles select all.
            onSelectAllChanged(!v.isSelected());
        } else {
            handleActionClick(v);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getMenuId() == StringIds2.y7) {
            if (((ItemOperationListener) activity).getItemCount() < 1) {
                ToastUtils.show(activity, StringIds2.E7);
                return;
            }
            activity.showPrivacyAlbumDialog();
            return;
        }

        if (item.getMenuId() == StringIds2.Ub) {
            // Needs at least one image or group before onBatchAction runs.
            if (getSelectedImages().isEmpty() && getSelectedGroups().isEmpty()) {
                ToastUtils.show(activity, StringIds2.E7);
                return;
            }
            onBatchAction();
        } else if (item.getMenuId() == StringIds2.ee) {
            DetailDialog.showViewAsDialog(activity, 1, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public void save(boolean isDateSort) {
                    // The preference is written, and PrivacyEvent posted, only when the choice
                    // differs from the stored value. The dialog preselects the date option when
                    // the stored value is sortByDate.
                    if (isDateSort && AppPreferences.getInstance().getPrivacyViewAs() != AppFlags.sortByDate) {
                        AppPreferences.getInstance().setPrivacyViewAs(AppFlags.sortByDate);
                        EventBus.getDefault().post(new PrivacyEvent());
                    }
                    if (!isDateSort && AppPreferences.getInstance().getPrivacyViewAs() != AppFlags.sortByName) {
                        AppPreferences.getInstance().setPrivacyViewAs(AppFlags.sortByName);
                        EventBus.getDefault().post(new PrivacyEvent());
                    }
                }

                @Override
                public boolean isSelected() {
                    return AppPreferences.getInstance().getPrivacyViewAs() == AppFlags.sortByDate;
                }
            });
        } else if (item.getMenuId() == StringIds2.Kc) {
            // Passes 1 on every page except AlbumDetailPage, which gets 0.
            int showFilename = !(this instanceof AlbumDetailPage) ? 1 : 0;
            DetailDialog.showSortDialog(activity, null, showFilename);
        } else if (item.getMenuId() == StringIds2.c5) {
            DetailDialog.showGroupDialog(activity);
        } else if (item.getMenuId() == StringIds2.m1) {
            DetailDialog.showOptionDialog(activity, 1);
        } else if (item.getMenuId() == StringIds2.xa) {
            // Previews the images field, not the selection, and requires the activity to be a
            // BasePreviewActivity.
            if (images == null || images.isEmpty()) {
                ToastUtils.show(activity, StringIds2.E7);
                return;
            }
            ((BasePreviewActivity) activity).showPreviewInGroup(images, null);
        } else if (item.getMenuId() == StringIds2.G6) {
            try {
                // Renames the first chosen group. A failure, such as an empty selection, is
                // printed and otherwise ignored.
                renameGroup(getGroupSelector().getSelection().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.getMenuId() == StringIds2.b7) {
            MoveToPrivacyAlbumActivity.start(activity, getSelectedMedia());
        } else if (item.getMenuId() == StringIds2.J6) {
            List<ImageEntity> selectedMedia = getSelectedMedia();
            // A fresh SelectionManager carries the selection and the full image list to
            // ShareActivity, together with the images field.
            SelectionManager manager = new SelectionManager();
            manager.setSelection(selectedMedia);
            manager.setItems(getAllImages());
            ShareActivity.start(activity, images, manager);
        } else if (item.getMenuId() == StringIds2.lc) {
            // Uses the first selected item; the lc visibility rule limits the selection to exactly
            // one item.
            ImageOperations.setAsWallpaper(activity, getSelectedMedia().get(0));
        } else if (item.getMenuId() == StringIds2.Tb) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        }
    }

    /**
     * Supplies an AlbumController for a given activity. The page keeps the factory it was
     * constructed with.
     */
    public interface PageFactory {
        AlbumController createController(BaseActivity baseActivity);
    }

    /**
     * Plain holder that pairs a list of groups with a list of images.
     */
    static class Snapshot {
        List<GroupEntity> groups;
        List<ImageEntity> images;
    }
}
