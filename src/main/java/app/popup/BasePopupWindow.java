/*
 * Wraps a PopupWindow and keeps a shared static stack of shown popups, so back presses, outside
 * touches and activity teardown can close them. On its first call only, show configures the window
 * from the overridable getters; on every call it anchors the window and registers it on the stack.
 * Normal dismissal removes the popup from the stack through onDismiss and then calls onDismissed.
 * The static back and touch helpers walk the stack from the newest entry, close the first popup of
 * the given activity through DismissFilter, and stop there; dismissAll closes every match.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.res.StyleIds;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import util.ListUtils;
import util.Logger;

public abstract class BasePopupWindow<T extends BActivity> implements PopupWindow.OnDismissListener {

	// Popups currently shown, the most recent one last
	private final static List<BasePopupWindow> popupStack = new ArrayList<>();

	protected T activity;
	protected PopupWindow popupWindow;
	protected FrameLayout container;
	protected boolean initialized = false;

	public static synchronized void register(BasePopupWindow popupWindow) {
		// A popup already on the stack is not added again, so repeated show calls leave one entry.
		if (!popupStack.contains(popupWindow)) popupStack.add(popupWindow);
	}

	public static boolean dismissOnKeyBack(Activity activity, int keyCode) {
		// Walks from the newest entry; the first popup of activity is closed by the filter and
		// removed, and true tells the caller the back press was used.
		if (keyCode == KeyEvent.KEYCODE_BACK & !popupStack.isEmpty()) {
			DismissFilter filter = new DismissFilter(activity);
			ListIterator<BasePopupWindow> iterator = popupStack.listIterator(popupStack.size());
			while (iterator.hasPrevious()) {
				BasePopupWindow window = iterator.previous();
				if (filter.accept(window)) {
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}

	public static boolean dismissOnTouch(Activity activity, MotionEvent event) {
		// Only a touch-down closes anything, and then only the newest popup of activity; true
		// reports that one was closed.
		if (event.getAction() == MotionEvent.ACTION_DOWN & !popupStack.isEmpty()) {
			DismissFilter filter = new DismissFilter(activity);
			ListIterator<BasePopupWindow> iterator = popupStack.listIterator(popupStack.size());
			while (iterator.hasPrevious()) {
				BasePopupWindow window = iterator.previous();
				if (filter.accept(window)) {
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}

	public static void dismissAll(Activity activity) {
		// Closes and removes every popup of activity, or every popup on the stack when activity is
		// null.
		ListUtils.removeIf(popupStack, new DismissFilter(activity));
	}

	public BasePopupWindow(T activity, boolean init) {
		super();
		this.activity = activity;
		popupWindow = new PopupWindow(activity);
		container = new FrameLayout(activity);
		// initView runs inside this constructor, before subclass field initializers; passing false
		// lets a subclass call initView itself later.
		if (init) {
			initView();
		}
	}

	protected void initView() {
		View contentView = createView(activity.getLayoutInflater(), container);
		container.addView(contentView);
		onContentViewCreated(contentView);
	}

	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected void onContentViewCreated(View contentView) {

	}

	protected void onDismissed() {

	}

	@Override
	public final void onDismiss() {
		// Removes by identity rather than equals, so only this instance leaves the stack.
		ListUtils.removeIf(popupStack, (BasePopupWindow other) -> other == BasePopupWindow.this);
		onDismissed();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void show(View parent) {
		// Content, size, focus, touch, background and animation are set only on the first show;
		// later changes to the getters do not reach the window.
		if (!initialized) {
			initialized = true;
			popupWindow.setContentView(container);
			popupWindow.setWidth(getWidth());
			popupWindow.setHeight(getHeight());
			popupWindow.setFocusable(isFocusable());
			popupWindow.setOutsideTouchable(isOutsideTouchable());
			popupWindow.setBackgroundDrawable(createBackground());
			popupWindow.setAnimationStyle(getAnimationStyle());
		}
		// Set on every show: closing through the stack (DismissFilter) clears it.
		popupWindow.setOnDismissListener(this);
		showAt(parent);
		register();
	}

	protected void register() {
		BasePopupWindow.register(this);
	}

	protected boolean isFocusable() {
		return true;
	}

	protected boolean isOutsideTouchable() {
		return true;
	}

	protected int[] getOffset(View parent) {
		return new int[] {0, 0};
	}

	protected void showAt(View parent) {
		// getOffset returns the x and y offsets passed to showAtLocation, applied relative to
		// getGravity.
		int[] locations = getOffset(parent);
		popupWindow.showAtLocation(parent, getGravity(), locations[0], locations[1]);
	}

	protected int getWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	protected int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	abstract protected int getLayoutId();

	protected Drawable createBackground() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	protected int getGravity() {
		return Gravity.START | Gravity.TOP;
	}

	protected int getAnimationStyle() {
		return StyleIds.popup_style;
	}

	// Dismisses the popups of the given activity, or of any activity when it is null
	protected static class DismissFilter implements ListUtils.Filter<BasePopupWindow> {

		private final Activity activity;

		public DismissFilter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean accept(BasePopupWindow popupWindow) {
			// The listener is cleared before dismiss, so onDismiss cannot change the stack while a
			// caller's iterator is walking it; onDismissed is then called directly. An exception
			// is logged, and the popup still counts as removed.
			if (popupWindow != null && (activity == null || popupWindow.activity == activity)) {
				try {
					popupWindow.popupWindow.setOnDismissListener(null);
					popupWindow.popupWindow.dismiss();
					popupWindow.onDismissed();
				} catch (Exception e) {
					Logger.logException("BasePopupWindow", e);
				}
				return true;
			}
			return false;
		}
	}
}
