/*
 * Photo picker with two tabs, a photo grid and an album grid, held in a view pager. While the
 * pages are built it starts `ExportManager` if media access is already there, and otherwise asks
 * for it with request code 2000. The permission callbacks start the export or give up. When a
 * group picker started with request code 5 returns OK, its result is passed to this activity's
 * caller and this activity ends. The theme colors the tab strip at bind time and on each theme
 * change.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import app.data.ExportManager;
import app.gallery.adapter.ContentPagerAdapter;
import app.gallery.ui2.AlbumGridPage;
import app.gallery.ui2.AsyncPage;
import app.gallery.ui2.ImageGridPage;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import dialogs.DetailDialog;

import permission.PermissionChecker;
import permission.PermissionRequest;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import event.PermissionChangeEvent;

public class PickPhotoActivity extends BaseActivity {

  private MyViewPager viewPager;

  private PagerSlidingTabStrip tabStrip;
  private List<AsyncPage> pageList;

  @Override
  protected boolean needsPermissionCheck() {
    // Returns false. This activity does its own media-permission handling in `initPages` and the
    // callbacks below.
    return false;
  }

  @Override
  protected int getLayoutId() {
    return StringIds.activity_pick_photo;
  }

  @Override
  protected void bindView(View view, Bundle savedInstanceState) {
    ((CustomToolbarLayout) findViewById(IdRes.toolbar_layout)).setTitleRes(this, StringIds2.pick_photo_title);
    tabStrip = findViewById(IdRes.tab_strip);
    viewPager = findViewById(IdRes.view_pager);
    initPages();
    // Applied once here so the tab strip has theme colors on first display, not only on a later
    // theme change.
    onThemeChanged(ThemeManager.getInstance().getTheme());
  }

  private void initPages() {
    ImageGridPage imageGridPage = new ImageGridPage(this);
    AlbumGridPage albumGridPage = new AlbumGridPage(this);

    // Page order must match the title order below: index 0 is photos and index 1 is albums.
    // `onDestroy` also walks this list.
    pageList = new ArrayList<>(2);
    pageList.add(imageGridPage);
    pageList.add(albumGridPage);

    List<String> titles = new ArrayList<>(2);
    titles.add(getString(StringIds2.tab_photos));
    titles.add(getString(StringIds2.tab_albums));

    ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(pageList, titles);
    // With exactly two pages, a limit of 2 keeps both pages alive while the user switches tabs.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(contentPagerAdapter);
    tabStrip.setViewPager(viewPager);

    if (PermissionChecker.hasPermissions(this, BaseActivity.getMediaPermissions())) {
      ExportManager.getInstance().start();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
      ExportManager.getInstance().start();
    } else {
      // Code 2000 ties this request to the branch in `onActivityResult` that starts the export or
      // finishes.
      PermissionChecker.requestPermissions(new PermissionRequest.Builder(this, 2000,
                      BaseActivity.getMediaPermissions())
              .setRationale(DetailDialog.createRationale(this))
              .build());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful pick from the group screen is handed up unchanged, and this picker ends too.
    // Other results with code 5 only reach `super`.
    if (requestCode == 5 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      AndroidUtil.end(this);
    } 
    else if (requestCode == 2000) {
      // Any one of three grants is enough: the full media permissions, on Android 14+ the
      // user-selected visual permissions, or on Android 11+ all-files access. With none of them
      // the picker closes.
      if (PermissionChecker.hasPermissions(this, BaseActivity.getMediaPermissions())
              || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                  && PermissionChecker.hasPermissions(this, BaseActivity.visualUserSelectedPermissions))
              || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
        ExportManager.getInstance().start();
      } else {
        finish();
      }
    }
    // Runs for every request code, including the ones handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // On Android 14+ a partial or legacy grant first posts `PermissionChangeEvent` so subscribers
    // can react, then starts the export. A full grant on other versions starts it without the
    // event.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            (PermissionChecker.hasPermissions(this, BaseActivity.visualUserSelectedPermissions) || 
             PermissionChecker.hasPermissions(this, BaseActivity.mediaPermissionsLegacy))) {
      EventBus.getDefault().post(new PermissionChangeEvent());
      ExportManager.getInstance().start();
    } 
    else if (PermissionChecker.hasPermissions(this, BaseActivity.getMediaPermissions())) {
      ExportManager.getInstance().start();
    }
    else {
      // If none of the checked permission sets is actually held, this is treated like a denial.
      onPermissionsDenied(requestCode, perms);
    }
  }

  @Override
  protected void onDestroy() {
    // Each page is detached before the activity's own teardown.
    for (AsyncPage page : pageList) {
      page.onDetach();
    }
    super.onDestroy();
  }

  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    // Assumes the active theme is a `ThemeColors`; any other theme type would fail this cast.
    ThemeColors colorTheme = (ThemeColors) theme;
    tabStrip.setColors(colorTheme.getPrimaryColor(), colorTheme.getAccentColor());
    tabStrip.setIndicatorColor(colorTheme.getPrimaryColor());
  }
}
