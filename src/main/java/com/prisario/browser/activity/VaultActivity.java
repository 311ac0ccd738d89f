/*
 * Opens a vault screen whose content is an AllPhotosPage, given a factory that builds a Presenter
 * tied to this activity for each BaseActivity it is handed. Each of the four event handlers is
 * marked @Subscribe and only delegates to the VaultBaseActivity implementation.
 * shouldRegisterEvents returns true for the base class to act on.
 */
package com.prisario.browser.activity;

import android.content.Context;

import com.prisario.gallery.activity.VaultBaseActivity;
import com.prisario.gallery.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.gallery.adapter.AlbumController;
import app.gallery.ui2.AllPhotosPage;
import app.gallery.ui2.BaseAlbumPage;

import event.CancelLockEvent;
import event.LockPrivateEvent;
import event.PrivacyEvent;
import event.UnlockPrivateEvent;

import org.greenrobot.eventbus.Subscribe;

public class VaultActivity extends VaultBaseActivity {

    /**
     * Called through the factory lambda in createContent; each call returns a new Presenter.
     */
    private AlbumController createPresenter(BaseActivity baseActivity) {
        return new Presenter(this, baseActivity);
    }

    public static void start(Context fromContext) {
        AndroidUtil.start(fromContext, VaultActivity.class);
    }

    @Override
    public BaseAlbumPage createContent() {
        return new AllPhotosPage(this, baseActivity -> {
            return VaultActivity.this.createPresenter(baseActivity);
        });
    }

    @Override
    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        super.onCancelLock(cancelLockEvent);
    }

    @Override
    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        super.onLockPrivate(lockPrivateEvent);
    }

    @Override
    @Subscribe
    public void onPrivacyViewAsChange(PrivacyEvent privacyEvent) {
        super.onPrivacyViewAsChange(privacyEvent);
    }

    @Override
    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent unlockPrivateEvent) {
        super.onUnLockPrivate(unlockPrivateEvent);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
