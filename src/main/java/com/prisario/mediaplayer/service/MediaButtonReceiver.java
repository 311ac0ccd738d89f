package com.prisario.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, Bluetooth, lock screen) and hands each key press to the
 * playback service as the matching notification action.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /**
     * Returns true when the intent carried a media key that was acted on.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = "music_action_play_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "music_action_next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "music_action_previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "music_action_stop";
                break;
            default:
                return false;
        }
        MusicPlayService.sendAction(context, action);
        return true;
    }
}
