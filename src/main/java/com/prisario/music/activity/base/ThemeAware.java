package com.prisario.music.activity.base;

import skin.ThemeListener;

/** A media screen part that follows both the app's custom events and its skin changes. */
public interface ThemeAware extends CustomEventListener, ThemeListener {
}
