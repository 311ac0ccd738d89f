/*
 * Full-screen pager that previews a list of items one page at a time, showing the current page
 * number and the item's formatted size. start stores the list and starting position in BundleUtil.
 * interceptBeforeSetContentView reads them back with defaults of an empty list and position 0.
 * bindView builds the pager, clamps the position and fills the labels once by calling
 * onPageSelected directly. After that, page changes keep the labels current, and onDestroy
 * unregisters the listener.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter2.AppThumbAdapter;
import util.BundleUtil;
import util.ListUtils;
import app.filetools.StorageUtils;
import app.res.IdRes;
import app.resources.LayoutRes;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoPreview extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private TextView indexText;
    private TextView sizeText;

    /**
     * Never null after interceptBeforeSetContentView, which substitutes an empty list.
     */
    private List<AppInfo> photos;
    /**
     * Starting page. It falls back to 0 when absent or out of range.
     */
    private int position;
    private AppThumbAdapter photoAdapter;

    public static  void start(Activity context, List<AppInfo> photos,  int position) {
        Intent intent = new Intent(context, ActivityPhotoPreview.class);
        // Both values go through BundleUtil's store, not the Intent. The position is boxed to an
        // Integer and read back as one.
        BundleUtil.put("KEY_DATA_01", photos);
        BundleUtil.put("KEY_POSITION_01", position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_photo_preview;
    }

    @Override
    public int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        photos = (List<AppInfo>) BundleUtil.get("KEY_DATA_01", true);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        // A missing position leaves the field at 0.
        Integer position = (Integer) BundleUtil.get("KEY_POSITION_01", true);
        if (position != null) {
            this.position = position;
        } else {
            this.position = 0;
        }

        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(IdRes.preview_back).setOnClickListener(this);
        indexText = findViewById(IdRes.preview_index);
        sizeText = findViewById(IdRes.preview_size);
        viewPager = findViewById(IdRes.preview_pager);
        photoAdapter = new AppThumbAdapter(getLayoutInflater(), photos);
        viewPager.setAdapter(photoAdapter);
        // An index outside the list resets to 0 without moving the pager, which already rests on
        // page 0.
        if (photos == null || ListUtils.isOutOfBounds(photos, this.position)) {
            this.position = 0;
        } else {
            viewPager.setCurrentItem(this.position, false);
        }
        // Called by hand because the listener is only added on the next line, so the first page
        // would otherwise leave the labels blank.
        onPageSelected(this.position);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based and the label is one-based, so position 2 in a five-item adapter
        // reads "3/5".
        indexText.setText((position + 1) + "/" + photoAdapter.getCount());
        AppInfo item = photoAdapter.getAppInfo(position);
        // A null item from the adapter is shown as size 0.
        long size = item != null ? item.getSize() : 0;
        sizeText.setText(StorageUtils.formatSize(size));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.preview_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the base teardown. The null check covers a screen whose
        // bindView never ran.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }
}
