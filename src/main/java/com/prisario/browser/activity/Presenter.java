/*
 * Subclass of PrivacyAlbumAdapter that keeps a reference to the VaultActivity that created it and
 * passes the BaseActivity to the superclass.
 */
package com.prisario.browser.activity;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.adapter.PrivacyAlbumAdapter;

class Presenter extends PrivacyAlbumAdapter {
    final VaultActivity vaultActivity;

    Presenter(VaultActivity vaultActivity, BaseActivity baseActivity) {
        super(baseActivity);
        this.vaultActivity = vaultActivity;
    }
}
