package com.prisario.core.listener;

/** Told how a full-screen gift page (GiftDisplayActivity) goes. */
public interface GiftDisplayListener {

    void onShow();

    void onDismiss();

    void onError(String message);
}
