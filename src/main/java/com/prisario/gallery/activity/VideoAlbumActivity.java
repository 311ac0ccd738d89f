/*
 * Hosts the video album screen and hands its content and menus to a swappable page object, either
 * `VideoAlbumPage` or `VideoAlbumPage2`, chosen from a stored preference. A `ViewFlipper` switches
 * between the album container (child 0) and a detail container (child 1) that receives the page's
 * root view. The toolbar, overflow, group and image menu getters all ask the current page and
 * return null while none exists. Menu clicks for view mode, sort, columns, slideshow and settings
 * are handled here, and every other menu id goes to the page. Back presses pass through the
 * preview layout and the page before default handling.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;

import dialogs.BooleanChoiceDialog;
import dialogs.DetailDialog;

import org.greenrobot.eventbus.EventBus;
import event.ResumeEvent;

import app.gallery.album.AdHelper;

import java.util.List;

import app.gallery.ui2.BaseAlbumPage;
import app.gallery.ui2.VideoAlbumPage;
import app.gallery.ui2.VideoAlbumPage2;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import toolkit.AppActivityManager;

import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;

public class VideoAlbumActivity extends BasePreviewActivity implements View.OnClickListener, ActionMenu.ActionListener {

    /**
     * Current page; `switchPresenter` detaches it before replacing it, and `onDestroy` detaches it
     * again.
     */
    private BaseAlbumPage presenter;
    private ViewGroup contentContainer;
    private ViewGroup presenterContainer;
    private ViewFlipper flipper;
    private TextView countText;

    public static void start(final BActivity activity) {
        // The activity is started only inside the callback passed to
        // `AdHelper.showInterstitialThen`.
        AdHelper.showInterstitialThen(activity, () -> AndroidUtil.start(activity, VideoAlbumActivity.class));
    }

    @Override
    public void onImageClicked(ImageEntity entity) {
        if (presenter != null) {
            // Stores the page's index for the clicked entity in the inherited `flags` field;
            // nothing changes while no page exists.
            flags = presenter.getImageIndex(entity);
        }
    }

    /**
     * Requires a non-null page when `toDetail` is true, because its root view is read without a
     * check.
     */
    public void setContentVisible(boolean toDetail) {
        if (toDetail) {
            View view = presenter.getRootView();
            // The container is cleared first so it holds only the current page's view; the false
            // branch flips back without removing that view.
            contentContainer.removeAllViews();
            contentContainer.addView(view);
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
    }


    @Override
    public List<MenuItem2> getLockedItems() {
        // Menu getters return null until `bindView` has created the first page.
        return presenter == null ? null : presenter.getGroupMenuItems();
    }

    @Override
    public List<MenuItem2> getToolbarItems() {
        return presenter == null ? null : presenter.getBottomMenuItems();
    }

    public void updateCountText(int count) {
        if (countText != null) {
            // Only counts above 1 use the plural string, so both 0 and 1 take `video_count_one`.
            if (count > 1) {
                countText.setText(getString(StringIds2.video_count_many, count));
            } else {
                countText.setText(getString(StringIds2.video_count_one, count));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_video_album;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // The base binding runs first, before any views of this layout are looked up.
        super.bindView(view, savedInstanceState);
        flipper = findViewById(IdRes.view_flipper);
        ImageView backView = findViewById(IdRes.back);
        backView.setOnClickListener(this);
        TextView titleView = findViewById(IdRes.title);
        titleView.setText(StringIds2.videos);
        countText = findViewById(IdRes.subtitle);
        View actionView = findViewById(IdRes.menu_more);
        actionView.setOnClickListener(this);
        findViewById(IdRes.menu_secondary).setVisibility(View.GONE);
        // The detail container is looked up inside the flipper, since `setContentVisible` fills it
        // and then shows flipper child 1.
        contentContainer = (ViewGroup) flipper.findViewById(IdRes.detail_container);
        presenterContainer = findViewById(IdRes.album_container);
        // Must stay last, because `attach` uses `presenterContainer`, which is assigned on the
        // line above; the stored preference picks the first layout.
        switchPresenter(AppPreferences.getInstance().isVideoAlbumShowType());
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        return presenter == null ? null : presenter.getOverflowMenuItems();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        return presenter == null ? null : presenter.getImageMenuItems();
    }

    /**
     * Called from `bindView` and from the view-mode dialog: true builds `VideoAlbumPage2`, false
     * builds `VideoAlbumPage`, and the new page is attached to the album container.
     */
    public void switchPresenter(boolean isTwoColumn) {
        if (presenter != null) {
            presenter.onDetach();
        }
        if (isTwoColumn) {
            presenter = new VideoAlbumPage2(this);
        } else {
            presenter = new VideoAlbumPage(this);
        }
        presenter.attach(presenterContainer);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a `RESULT_OK` for request codes 6 or 8 reaches the page; the boolean returned by
        // `isReady` is ignored here.
        if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 8)) {
            if (presenter != null) {
                presenter.isReady();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each stage that reports it handled the press ends the method: the preview layout first,
        // then the page's `isReady`.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (presenter != null && presenter.isReady()) {
            return;
        }
        // When this is the last open activity, bring up the app's launch screen first
        if (AppActivityManager.getInstance().getActivityCount() <= 1) {
            try {
                // Any exception while launching is printed, and the default back handling still
                // runs.
                Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.back) {
            onBackPressed();
        } else if (id == IdRes.menu_more) {
            new ImagePopupMenu(this, this).show(v);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a `ResumeEvent` on every resume; this activity does not register for events
        // itself, because `shouldRegisterEvents` returns false.
        EventBus.getDefault().post(ResumeEvent.create());
    }


    @Override
    public void onMenuItemClick(MenuItem2 item, View itemView) {
        if (item.getMenuId() == StringIds2.view_mode) {
            // The dialog's `save` stores the choice and rebuilds the page at once; `isSelected`
            // reads the same stored preference.
            DetailDialog.showViewModeDialog(this, 2, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public void save(boolean b) {
                    AppPreferences.getInstance().setVideoAlbumShowType(b);
                    switchPresenter(b);
                }

                @Override
                public boolean isSelected() {
                    return AppPreferences.getInstance().isVideoAlbumShowType();
                }
            });
        } else if (item.getMenuId() == StringIds2.sort) {
            DetailDialog.showSortDialog(this, null, 1);
        } else if (item.getMenuId() == StringIds2.columns) {
            // The columns dialog gets 0 when the current page is `VideoAlbumPage`, and 1
            // otherwise.
            DetailDialog.showColumnsDialog(this, presenter instanceof VideoAlbumPage ? 0 : 1);
        } else if (item.getMenuId() == StringIds2.slideshow) {
            ImageOperations.openSlideshowMaker(this);
        } else if (item.getMenuId() == StringIds2.settings) {
            SettingActivity.launch(this);
        } else {
            if (presenter != null) {
                // Ids not matched above go to the page, and are dropped when there is no page.
                presenter.onMenuItemClick(item, itemView);
            }
        }
    }

}
