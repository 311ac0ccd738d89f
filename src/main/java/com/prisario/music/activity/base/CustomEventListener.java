package com.prisario.music.activity.base;

/** Receives the app's events (anything posted on the event bus) to pick the ones it handles. */
public interface CustomEventListener {
    void onCustomEvent(Object event);
}
