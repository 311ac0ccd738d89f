/*
 * Full-screen container that, whenever a child is added, also attaches a centred overlay. It then
 * turns vertical swipes into screen-brightness changes on the left half of the screen and
 * music-volume changes on the right, showing the percentage in the overlay and fading it out on
 * release. Brightness starts from, and is saved back to, the app config, while volume is read from
 * the audio stream. Removing a child detaches the overlay and resets window brightness. While
 * intercept is enabled, touches go straight to the children and window brightness is left
 * untouched.
 */
package com.android.webviewlib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import util.ScreenUtils;

import app.config.AppConfig;
import app.storage2.ConfigManager;

import browser.webview.BrightnessIcons;
import browser.webview.FlipLayoutIds;
import browser.webview.FlipViewIds;

public class BridgeFullLayout extends FrameLayout {

	private final AudioManager audioManager;
	private final View overlayView;
	private final AppCompatImageView overlayIcon;
	private final TextView overlayText;
	private final FrameLayout.LayoutParams overlayParams;
	private final int screenWidth, swipeStepSize,maxVolume;
	
	private int brightness, volume;
	
	// 滑动调整时的屏幕亮度与系统音量的初始值
	private int startBrightness, startVolume;
	// 触摸的开始坐标
	private float touchStartX, touchStartY;
	// 覆盖层的淡出动画
	private ValueAnimator fadeAnimator;
	// 是否拦截触摸事件
	private boolean interceptEnabled = false;
	// 覆盖到当前View上的覆盖层是否已经添加
	private boolean overlayAdded = false;
	// 是否进入亮度或音量调整模式
	private boolean adjusting = false;

	public BridgeFullLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("InflateParams") public BridgeFullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		screenWidth = ScreenUtils.getScreenWidth(context);
		// This is the number of pixels of vertical travel per one percentage point, equal to 0.6%
		// of the screen height. A 2000 px screen gives 12 px per point.
		swipeStepSize = (int)(ScreenUtils.getScreenHeight(context) * 0.6f /100);
		
		// The overlay is inflated without a parent; its centred params are kept so addView can
		// attach it later.
		overlayView = LayoutInflater.from(context).inflate(FlipLayoutIds.BRIGHTNESS_OVERLAY, null);
		overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayParams.gravity = Gravity.CENTER;
		overlayIcon = overlayView.findViewById(FlipViewIds.OVERLAY_ICON);
		overlayText = overlayView.findViewById(FlipViewIds.OVERLAY_TEXT);
	}
	
	private void fadeOutOverlay(){
		// Cancelling a running fade fires onAnimationCancel, which hides the overlay and resets
		// its alpha. The fade then restarts from full opacity.
		if(fadeAnimator != null && fadeAnimator.isRunning()){
			fadeAnimator.cancel();
		}
		//淡出动画效果
		if(fadeAnimator == null){
			fadeAnimator = ValueAnimator.ofFloat(1,0);
			fadeAnimator.setDuration(300);
			fadeAnimator.setInterpolator(new LinearInterpolator());
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
					@Override public void onAnimationUpdate(ValueAnimator animation) {
						overlayView.setAlpha((Float) animation.getAnimatedValue());
					}
				});
			fadeAnimator.addListener(new Animator.AnimatorListener(){
				@Override public void onAnimationCancel(Animator animation) {
					// The overlay is hidden and its alpha restored to 1, so the next time it is
					// made VISIBLE it appears fully opaque.
					overlayView.setVisibility(View.GONE);
					overlayView.setAlpha(1.0f);
				}

				@Override public void onAnimationEnd(Animator animation) {
					overlayView.setVisibility(View.GONE);
					overlayView.setAlpha(1.0f);
				}

				@Override public void onAnimationRepeat(Animator p1) {
				}

				@Override public void onAnimationStart(Animator animation) {
					overlayView.setAlpha(1.0f);
				}
			});
		}
		fadeAnimator.start();
	}
	
	private void setBrightness(float value){
		if(!interceptEnabled){
			Context context = getContext();
			if(context instanceof Activity){
				Activity activity = (Activity) context;
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				// A value from 0 to 100 maps to window brightness 0.0 to 1.0; for example, 40
				// becomes 0.4. A value of -1 is passed through, which hands brightness back to the
				// system.
				lp.screenBrightness = (value != -1 ? value / 100f : -1);
				activity.getWindow().setAttributes(lp);
			}
		}
	}
	
	// 根据触摸的位置决定是调整亮度还是调整音量
	@SuppressLint("SetTextI18n") private void setBrightnessOrVolume(MotionEvent ev){
		// The side is chosen by the touch-down x against half the screen width, not half the view
		// width.
		if (touchStartX <= screenWidth / 2f) {
			// An upward swipe increases the value. For example, start 50, finger moved up 120 px
			// and step 12 gives 50 + 120/12 = 60. The division truncates toward zero.
			brightness = startBrightness + (int)(touchStartY - ev.getY()) / swipeStepSize;
			brightness = Math.max(0, Math.min(100, brightness));
			overlayText.setText(brightness + "%");
			setBrightness(brightness);
		} else {
			volume = startVolume + (int)(touchStartY - ev.getY()) / swipeStepSize;
			// The percentage is clamped to 0-100, then scaled to the stream's maximum: 60% of a
			// maximum of 15 gives index 9. Flags 0 means no system volume UI is shown.
			volume = Math.max(0, Math.min(100, volume));
			overlayText.setText(volume + "%");
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume / 100f * maxVolume), 0);
		}
	}
	
	@Override public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		// 添加覆盖层View用于显示亮度或音量的调整情况
		if (overlayView.getParent() == null) {
			addView(overlayView, overlayParams);
		}
		overlayAdded = true;
		brightness = AppConfig.getInstance().getConfig().savedBrightness;
		// The current stream volume is converted to a percentage: 7 of 15 gives 46.
		volume = (int)((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/maxVolume*100);
		setBrightness(brightness);
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		if (interceptEnabled) {
			return super.dispatchTouchEvent(ev);
		}
		if(overlayAdded){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A new touch cancels any running fade, which immediately hides the overlay.
					if (fadeAnimator != null && fadeAnimator.isRunning()) {
						fadeAnimator.cancel();
					}
					adjusting = false;
					touchStartX = ev.getX();
					touchStartY = ev.getY();
					// The start values are captured here, so each move computes its offset from
					// the touch-down point rather than from the previous event.
					startBrightness = brightness;
					startVolume = volume;
					if(touchStartX <= screenWidth / 2f){
						overlayIcon.setImageResource(BrightnessIcons.BRIGHTNESS);
					} else {
						overlayIcon.setImageResource(BrightnessIcons.VOLUME);
					}
					break;
				case MotionEvent.ACTION_UP:
					// The fade and the click happen on every release, whether or not an adjustment
					// took place.
					fadeOutOverlay();
					performClick();
					if (adjusting) {
						// The final position is applied once more. Only brightness is persisted;
						// volume lives in the system stream.
						setBrightnessOrVolume(ev);
						if (touchStartX <= screenWidth / 2f) {
							AppConfig.getInstance().getConfig().savedBrightness = brightness;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = Math.abs(touchStartX - ev.getX());
					float deltaY = Math.abs(touchStartY - ev.getY());
					// Adjusting starts once vertical travel reaches 10 px and exceeds horizontal
					// travel. After that it stays on until the next touch-down.
					if (deltaY >= 10f && deltaY > deltaX) {
						overlayView.setVisibility(View.VISIBLE);
						adjusting = true;
					}
					if(adjusting){
						setBrightnessOrVolume(ev);
					}
					break;
			}
		}
		// Events always continue to the children, so these gestures never consume touches.
		return super.dispatchTouchEvent(ev);
	}

	@Override public void dispatchWindowVisibilityChanged(int visibility) {
		// When the config asks to keep the window visible, the children are told it is visible
		// whatever the real visibility is.
		super.dispatchWindowVisibilityChanged(ConfigManager.getInstance().isKeepWindowVisible() ? View.VISIBLE : visibility);
	}

	@Override public boolean performClick() {
		return super.performClick();
	}

	@Override public void removeView(View view) {
		super.removeView(view);
		if (overlayView.getParent() != null) {
			// This nested call re-enters the override. The overlay then has no parent, so the
			// recursion stops, but brightness is reset twice.
			removeView(overlayView);
		}
		BrightnessCallback callback = mCallback;
		// The callback supplies the brightness to return to; without a callback, -1 hands
		// brightness back to the system.
		setBrightness(callback != null ? callback.getBrightness() : -1);
		overlayAdded = false;
	}

	private BrightnessCallback mCallback;

	/**
	 * 设置是否拦截触摸事件
	 */
	public void setInterceptEnable(boolean enabled) {
		interceptEnabled = enabled;
		// The stored brightness is reapplied. It only takes effect when enabled is false, because
		// setBrightness skips its work while intercept is on.
		setBrightness(brightness);
	}

	/**
	 * 设置监听器用于获取亮度数据
	 */
	public void setOnBrightnessCallback(BrightnessCallback callback) {
		mCallback = callback;
	}

	public interface BrightnessCallback {
		/**
		 * 获取亮度值的回调
		 * @return 0-100取值范围之间的亮度值，-1 表示跟随系统
		 */
		float getBrightness();
	}
	
}
