/*
 * Opens the shared detail screen for one image and keeps it listening on the event bus while it is
 * shown. A CancelLockEvent closes it, and a LockPrivateEvent calls showLockIfNeeded. start hands
 * the image over through BundleUtil as a one-element list under "preview_detail".
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import util.BundleUtil;

import org.greenrobot.eventbus.Subscribe;

public class DetailPrivacyActivity extends DetailActivity {
	@Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

	@Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockIfNeeded();
    }

	public static void start(BaseActivity baseActivity, ImageEntity folder) {
        Intent intent = new Intent(baseActivity, DetailPrivacyActivity.class);
        ArrayList arrayList = new ArrayList();
        arrayList.add(folder);
        BundleUtil.put("preview_detail", arrayList);
        baseActivity.startActivity(intent);
    }

	@Override
	protected boolean shouldRegisterEvents() {
		return true;
	}
}
