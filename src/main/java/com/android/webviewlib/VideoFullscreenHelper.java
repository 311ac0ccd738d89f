/*
 * Moves a page's fullscreen video view into the activity's BridgeFullLayout and back out again.
 * enterFullscreen saves the requested orientation and system UI flags, switches to landscape
 * immersive mode and adds the view. exitFullscreen removes the added views, restores the saved
 * state and notifies the WebView callback. Both are guarded by the fullscreen flag, so a repeated
 * enter or exit does nothing. When a VideoView is found inside the view, playback errors show a
 * toast and completion is passed to completionListener.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.LinkedList;
import java.util.List;

import util.Logger;
import util.ToastUtils;

import browser.webview.FlipViewIds;
import browser.webview.InsertResult;

public class VideoFullscreenHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	private static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private final Activity activity;
	private final List<View> addedViews;
	private final BridgeFullLayout layout;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private VideoView videoView;
	private int originalSystemUiVisibility, originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private boolean fullscreen;
	private MediaPlayer.OnCompletionListener completionListener;

	VideoFullscreenHelper(Activity activity) {
		this.fullscreen = false;
		this.addedViews = new LinkedList<>();
		this.activity = activity;
		// The constructor fails immediately if the activity has no such layout, so layout is never
		// null after construction.
		this.layout = activity.findViewById(FlipViewIds.VIDEO_LAYOUT);
		if (layout == null) {
			Logger.warn("SampleLog", "BridgeFullView：Activity中没有找到id = web_view_video");
			throw new NullPointerException();
		}
	}

	/**
	 * Depth-first search that returns the first VideoView found, or null if there is none.
	 */
	private VideoView findVideoView(View view) {
		if (view instanceof VideoView) {
			return (VideoView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				VideoView foundView = findVideoView(viewGroup.getChildAt(i));
				if (foundView != null) {
					return foundView;
				}
			}
		}
		return null;
	}

	public void enterFullscreen(View videoLayout, int orientation, WebChromeClient.CustomViewCallback callback) {
		if (layout != null && !isFullscreen()) {
			fullscreen = true;
			customViewCallback = callback;
			videoView = findVideoView(videoLayout);
			if (videoView != null) {
				videoView.setOnCompletionListener(this);
                
				videoView.setOnErrorListener(this);
			}
			originalOrientation = activity.getRequestedOrientation();
			// Any orientation that differs from the current one switches to user landscape, not to
			// the requested value.
			if (originalOrientation != orientation) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			}
			// The flags are saved before the immersive flags replace them, so exitFullscreen can
			// restore them.
			originalSystemUiVisibility = layout.getSystemUiVisibility();
			layout.setBackgroundColor(Color.BLACK);
			layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			layout.addView(videoLayout, FULLSCREEN_PARAMS);
			// Added views are tracked so exit removes exactly these views.
			this.addedViews.add(videoLayout);
			layout.setKeepScreenOn(true);
		}
	}

	public void exitFullscreen() {
		if (layout != null && isFullscreen()) {
			layout.setOnKeyListener(null);
			fullscreen = false;
			if (videoView != null) {
				videoView.setOnCompletionListener(null);
				videoView.setOnErrorListener(null);
			}
			completionListener = null;
			while (!addedViews.isEmpty()) {
				// Each removal goes through BridgeFullLayout.removeView, which also detaches the
				// overlay and resets window brightness.
				layout.removeView(addedViews.remove(0));
			}
			layout.setSystemUiVisibility(originalSystemUiVisibility);
			if (originalOrientation != Integer.MIN_VALUE) {
				// The orientation is restored only if the activity's request changed since entry.
				if (originalOrientation != activity.getRequestedOrientation()) {
					activity.setRequestedOrientation(originalOrientation);
				}
			}
			layout.setSystemUiVisibility(originalSystemUiVisibility);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setKeepScreenOn(false);
			if (customViewCallback != null) {
				try {
					// Exceptions from the WebView callback are ignored so the remaining cleanup
					// still completes.
					customViewCallback.onCustomViewHidden();
				} catch (Exception ignored) {
				}
				customViewCallback = null;
			}
			// Focus returns to the decor view after the video view is gone.
			activity.getWindow().getDecorView().requestFocus();
		}
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setInterceptEnabled(boolean enabled) {
		final BridgeFullLayout bridgeFullLayout = layout;
		if (bridgeFullLayout != null) {
			bridgeFullLayout.setInterceptEnable(enabled);
		}
	}

	@Override public void onCompletion(MediaPlayer mp) {
		// A local copy is taken, and the event is forwarded only when a listener is set.
		final MediaPlayer.OnCompletionListener listener = completionListener;
		if (listener != null) {
			listener.onCompletion(mp);
		}
	}

	@Override public boolean onError(MediaPlayer mediaPlayer, int what, int what1) {
		ToastUtils.showToast(activity, InsertResult.VIDEO_ERROR);
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}

}
