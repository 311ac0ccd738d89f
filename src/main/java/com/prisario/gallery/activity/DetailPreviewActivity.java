/*
 * Opens the shared detail screen for a single image, handing it over through BundleUtil instead of
 * intent extras, and then sets up the window once the parent's view setup is done.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;

import util.BundleUtil;
import util.WindowUtils;

public class DetailPreviewActivity extends DetailActivity {

    /**
     * The image goes in as a one-element list under "preview_detail", stored through BundleUtil
     * before the activity starts; the intent itself carries no extras.
     */
    public static void start(BaseActivity baseActivity, ImageEntity folder) {
        Intent intent = new Intent(baseActivity, DetailPreviewActivity.class);
        ArrayList arrayList = new ArrayList();
        arrayList.add(folder);
        BundleUtil.put("preview_detail", arrayList);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        super.bindView(view, bundle);
        WindowUtils.setupWindow(this);
    }
}
