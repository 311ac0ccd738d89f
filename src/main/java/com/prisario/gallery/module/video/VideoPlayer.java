package com.prisario.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays one video in the screen's VideoView from the start; pausing keeps the position for resume.
 * Subclasses hear when playback ends or fails.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final VideoView videoView;
    private final MyController controller;
    private int position;

    public VideoPlayer(View root, Activity activity, Uri uri) {
        this.videoView = (VideoView) root;
        this.controller = new MyController(root);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public MyController getController() {
        return controller;
    }

    public void pause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void resume() {
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    /** Playback reached the end. */
    public void onPlaybackComplete() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackComplete();
    }

    /** False lets the VideoView show its own error message. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
