/*
 * Plays one video described by an ImageEntity passed as a Parcelable intent extra. Before the
 * content view is set, it finishes if the intent or entity is missing and applies any orientation
 * requested in the intent. bindView shows the file name and builds a VideoPlayer over the entity's
 * path that finishes the screen when playback completes. The controller's show and hide callbacks
 * toggle the controls layout, and pause and resume are forwarded to the player.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.resources.LayoutRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoPlayer;

import app.util.PathUtils;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.HideOrShowListener {
    public static String EXTRA_IMAGE_ENTITY = "imageEntity";
    private VideoPlayer videoPlayer;
    private ImageEntity imageEntity;
    private LinearLayout controlsLayout;

    @Override
    protected int getLayoutId() {
        return LayoutRes.LAYOUT_OLD_VIDEO_PLAY;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    /**
     * Returns true right after finish() when there is no intent or no entity; otherwise the
     * decision is left to the base class.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        imageEntity = intent.getParcelableExtra(EXTRA_IMAGE_ENTITY);
        if (imageEntity == null) {
            finish();
            return true;
        }
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            // Reads the standard screen-orientation extra, defaulting to unspecified, and applies
            // it only when it differs from the current request.
            int requestedOrientation = intent.getIntExtra("android.intent.extra.screenOrientation", android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (requestedOrientation != getRequestedOrientation()) {
                setRequestedOrientation(requestedOrientation);
            }
        }

        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        View root = findViewById(IdRes.VIDEO_VIEW);
        TextView textView = this.findViewById(IdRes.FILE_NAME_TEXT);
        textView.setText(PathUtils.getFileName(imageEntity.getPath()));
        findViewById(IdRes.OVERLAY_BUTTON).setOnClickListener(this);
        findViewById(IdRes.BACK_BUTTON).setOnClickListener(this);
        // The entity's path is parsed directly as a Uri.
        videoPlayer = new VideoPlayer(root, this, Uri.parse(imageEntity.getPath())) {
            @Override
            public void onPlaybackComplete() {
                finish();
            }

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                return super.onError(arg0, arg1, arg2);
            }
        };

        videoPlayer.getController().setHideOrShowListener(this);
        controlsLayout = findViewById(IdRes.CONTROLS_LAYOUT);
        // Starts hidden; only the controller's show callback makes it visible.
        controlsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both buttons use this listener, but only the back button has an action.
        if (v.getId() == IdRes.BACK_BUTTON) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // Pauses the player before the base class handles the pause.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoPlayer.resume();
        super.onResume();
    }

    @Override
    public void show() {
        controlsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        controlsLayout.setVisibility(View.INVISIBLE);
    }
}
