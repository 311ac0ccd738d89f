package com.prisario.base.activity;

/**
 * The dialog fragment base the photo editor's dialogs name; the same as BDialogFragment.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends BDialogFragment<T> {
}
