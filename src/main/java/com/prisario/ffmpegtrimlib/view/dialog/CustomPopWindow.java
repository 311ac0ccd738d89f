/*
 * Wraps an Android PopupWindow that is configured through the nested PopupWindowBuilder and built
 * once by create(). build() inflates or takes the content view, can dim the hosting Activity by
 * adding a black drawable to its root view overlay, sizes the window explicitly or by measuring
 * its content, and then sets it up either as a modal window (outside touches swallowed, Back
 * dismisses) or as an ordinary popup. The show methods do nothing until create() has run. Every
 * dismissal is routed through this object's onDismiss, which calls the user's dismiss listener and
 * clears the dimming overlay.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import util.Logger;

public class CustomPopWindow implements PopupWindow.OnDismissListener {
    private static final String TAG = "CustomPopWindow";

    private Context mContext;
    private boolean mIsFocusable = true;
    private boolean mIsOutside = true;
    private View mContentView;
    private int mWidth;
    private int mHeight;
    /**
     * -1 means no layout resource; build() inflates it only when no content view was given.
     */
    private int mResLayoutId = -1;
    private int mAnimationStyle = -1;
    private boolean mClipEnable = true;
    private boolean mIgnoreCheekPress = false;
    /**
     * -1 in these two modes means the PopupWindow's own setting is left untouched.
     */
    private int mInputMode = -1;
    private int mSoftInputMode = -1;
    private OnDismissListener mOnDismissListener;
    private View.OnTouchListener mOnTouchListener;
    private boolean mTouchable = true;
    private boolean isShowStatusBar = false;
    private static final float DEFAULT_ALPHA = 0.7f;
    private boolean mIsBackgroundDark = false;
    private PopupWindow mPopupWindow;
    /**
     * Used only when strictly between 0 and 1; any other value falls back to DEFAULT_ALPHA.
     */
    private float mBackgroundDarkValue = 0.0f;
    private Window mWindow;
    /**
     * When false, build() sets up a modal window instead of the focus, background and
     * outside-touch settings below.
     */
    private boolean enableOutsideTouchDisMiss = true;
    /**
     * When true, dismiss() clears the whole root overlay, not only the drawable that build()
     * added.
     */
    private boolean isOnlyPopWindow = true;

    /**
     * Created only by PopupWindowBuilder, which writes the fields directly and then calls
     * create().
     */
    private CustomPopWindow(Context context) {
        mContext = context;
    }

    /**
     * 配置
     */
    private void apply(PopupWindow popupWindow) {
        // Copies the optional builder settings onto the window. The dismiss listener and touch
        // interceptor set here may later be replaced by build().
        popupWindow.setClippingEnabled(mClipEnable);
        if (mIgnoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        if (mInputMode != -1) {
            popupWindow.setInputMethodMode(mInputMode);
        }
        if (mSoftInputMode != -1) {
            popupWindow.setSoftInputMode(mSoftInputMode);
        }
        //设置dismiss监听
        if (mOnDismissListener != null) {
            popupWindow.setOnDismissListener(mOnDismissListener);
        }
        //触摸拦截
        if (mOnTouchListener != null) {
            popupWindow.setTouchInterceptor(mOnTouchListener);
        }
        popupWindow.setTouchable(mTouchable);
    }


    /**
     * 创建PopupWindow
     */
    private PopupWindow build() {
        // A view or a layout id must have been set before create(), or this inflates id -1.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(mContext).inflate(mResLayoutId, null);
        }
        // The content view's context must be an Activity, or this cast throws even when dimming is
        // off.
        Activity activity = (Activity) mContentView.getContext();
        if (activity != null && mIsBackgroundDark) {
            // For example, setBgDarkAlpha(0.5f) gives an overlay alpha of 127, while 0 or 1 gives
            // 0.7 and an alpha of 178.
            float alpha = (mBackgroundDarkValue > 0 && mBackgroundDarkValue < 1.0f) ? mBackgroundDarkValue : DEFAULT_ALPHA;
            // 在根视图的覆盖层上绘制半透明黑色背景
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            ColorDrawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
            drawable.setAlpha((int) (255 * alpha));
            // The overlay draws above the whole Activity window without changing its layout. The
            // drawable's bounds are fixed at the root's size at this moment.
            rootView.getOverlay().add(drawable);
        }
        //setContentView
        if (mWidth != 0 && mHeight != 0) {
            // An explicit size is used only when both width and height are non-zero; otherwise the
            // window wraps its content.
            mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        } else {
            mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //设置style
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        apply(mPopupWindow);
        // If either dimension was left at 0, both are replaced by the content's unconstrained
        // measured size, which the modal touch check below relies on.
        if (mWidth == 0 || mHeight == 0) {
            mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高的情况下,计算宽高并赋值
            mWidth = mPopupWindow.getContentView().getMeasuredWidth();
            mHeight = mPopupWindow.getContentView().getMeasuredHeight();
        }
        // Replaces any listener set in apply(), so the user's listener is called only from
        // dismiss().
        mPopupWindow.setOnDismissListener(this);
        // Modal mode: the window takes focus, has no background and ignores outside taps. It can
        // then be closed by the Back key or by code.
        if (!enableOutsideTouchDisMiss) {
            //设置可以获取集点
            mPopupWindow.setFocusable(true);
            //设置点击popwindow外屏幕其它地方不消失
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.getContentView().setFocusable(true);
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            // Back is handled on the content view, which is made focusable above so that it
            // receives key events.
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            //拦截窗口外的触摸事件
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int tempX = (int) event.getX();
                    int tempY = (int) event.getY();
                    // A press outside the content's 0..width, 0..height box, and any
                    // ACTION_OUTSIDE event, is consumed so it does not reach the Activity.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (tempX < 0 || tempX >= mWidth || tempY < 0 || tempY >= mHeight) {
                            Logger.logInfo(TAG, "out side ");
                            Logger.logInfo(TAG, "width:" + mPopupWindow.getWidth() + "height:" + mPopupWindow.getHeight() + " x:" + tempX + " y  :" + tempY);
                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Logger.logInfo(TAG, "out side ...");
                        return true;
                    }
                    // Other events go to the builder's interceptor if one was set. This
                    // interceptor replaces it on the window, so it must forward the events itself.
                    return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
                }
            });
        } else {
            // Normal mode. A transparent background is set together with setOutsideTouchable, so
            // that outside taps can close the window.
            mPopupWindow.setFocusable(mIsFocusable);
            //设置背景颜色
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//设置背景透明
            //设置popwindow外部是否可以点击
            mPopupWindow.setOutsideTouchable(mIsOutside);
        }
        // Pushes the settings made after construction to the window.
        mPopupWindow.update();
        return mPopupWindow;
    }

    /**
     * 关闭popWindow
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // PopupWindow calls onDismiss() synchronously, which runs the rest of this method once.
            mPopupWindow.dismiss();
            return;
        }
        // Reached either from the onDismiss callback or when the window was never shown, so in
        // both cases the user listener runs and the overlay is cleared.
        if (this.mOnDismissListener != null) {
            this.mOnDismissListener.onDismiss();
        }
        // Clears every overlay drawable on the Activity root, including any that other code added.
        if (isOnlyPopWindow) {
            ViewGroup rootView = (ViewGroup) ((Activity) mContentView.getContext()).getWindow().getDecorView().getRootView();
            rootView.getOverlay().clear();
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * No effect before create().
     */
    public void setFocusable(boolean isFocusable) {
        if (mPopupWindow != null) {
            mPopupWindow.setFocusable(isFocusable);
        }
    }

    public void setOnlyPopWindow(boolean onlyPopWindow) {
        isOnlyPopWindow = onlyPopWindow;
    }

    /**
     * Each show method silently does nothing if create() has not been called.
     */
    public CustomPopWindow showAsDropDown(View anchor) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    /**
     * Each builder owns a single CustomPopWindow, and setters write straight into its fields. The
     * last call to a setter wins.
     */
    public static class PopupWindowBuilder {

        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        /**
         * Calling create() again builds a new PopupWindow, replaces the stored one and, with
         * dimming on, adds another overlay drawable.
         */
        public CustomPopWindow create() {
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }


        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDismiss(boolean disMiss) {
            mCustomPopWindow.enableOutsideTouchDisMiss = disMiss;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            this.mCustomPopWindow.mBackgroundDarkValue = alpha;
            return this;
        }


        public PopupWindowBuilder setClippingEnable(boolean enable) {
            this.mCustomPopWindow.mClipEnable = enable;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setIgnoreCheekPress(boolean ignoreCheekPress) {
            this.mCustomPopWindow.mIgnoreCheekPress = ignoreCheekPress;
            return this;
        }

        public PopupWindowBuilder setInputMethodMode(int mode) {
            this.mCustomPopWindow.mInputMode = mode;
            return this;
        }

        public PopupWindowBuilder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            this.mCustomPopWindow.mOnDismissListener = onDismissListener;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.mCustomPopWindow.mIsOutside = outsideTouchable;
            return this;
        }


        public PopupWindowBuilder setShowStatusBar(boolean isShowStatusBar) {
            this.mCustomPopWindow.isShowStatusBar = isShowStatusBar;
            return this;
        }

        public PopupWindowBuilder setSoftInputMode(int softInputMode) {
            this.mCustomPopWindow.mSoftInputMode = softInputMode;
            return this;
        }

        public PopupWindowBuilder setTouchIntercept(View.OnTouchListener onTouchListener) {
            this.mCustomPopWindow.mOnTouchListener = onTouchListener;
            return this;
        }

        public PopupWindowBuilder setTouchable(boolean touchable) {
            this.mCustomPopWindow.mTouchable = touchable;
            return this;
        }

        /**
         * The two setView overloads exclude each other: each clears the other source.
         */
        public PopupWindowBuilder setView(int resLayoutId) {
            mCustomPopWindow.mResLayoutId = resLayoutId;
            mCustomPopWindow.mContentView = null;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            mCustomPopWindow.mResLayoutId = -1;
            return this;
        }


        /**
         * Passing 0 for either dimension makes build() measure the content and overwrite both
         * values.
         */
        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }
    }
}
