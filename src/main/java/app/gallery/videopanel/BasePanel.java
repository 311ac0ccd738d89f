/*
 * Base for overlay panels drawn on top of the video activity's content view. show creates the
 * panel view once through createView, optionally makes it swallow touches and gives it a
 * background. It then adds the view centered above the other children whenever it has no parent,
 * and detach removes it. Being attached means the view has a parent, and subclasses change size,
 * background and touch handling through the overridable hooks.
 */
package app.gallery.videopanel;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.util2.DensityUtils;
import util.ViewUtils;

/**
 * 通用悬浮面板基类，负责面板视图的创建、添加和移除。
 */
public abstract class BasePanel {
    protected VideoPlayActivity activity;
    /** 面板视图 */
    protected View view;

    public BasePanel(VideoPlayActivity activity) {
        this.activity = activity;
    }
    /** 创建面板视图 */
    protected abstract View createView();

    public void onDismissed() {
    }

    public void onShown() {
    }

    /** 将面板添加到内容区域 */
    protected void addToContent() {
        // Assumes the activity's content view is a FrameLayout. Adding at index getChildCount()
        // puts the panel above every existing child.
        ViewGroup contentView = (FrameLayout) activity.getContentView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
        lp.gravity = Gravity.CENTER;
        contentView.addView(view, contentView.getChildCount(), lp);
        onAttach();
    }

    /** 显示面板 */
    public void show() {
        if (view == null) {
            view = createView();
            // Returning true consumes every touch on the panel, so touches on it don't reach the
            // views below.
            if (shouldBlockTouch())
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            if (shouldShowBackground())
                ViewUtils.setBackground(view, createBackground());
        }
        // A view that still has a parent is not added again, so repeated show calls add it only
        // once.
        if (view.getParent() == null) {
            addToContent();
        }
    }

    /** 移除面板 */
    public void detach() {
        // Does nothing when the view was never created or is already removed, so onDetach runs
        // once per removal.
        if (isAttached()) {
            ((ViewGroup) view.getParent()).removeView(view);
            onDetach();
        }
    }

    /** 布局宽度 */
    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected boolean shouldBlockTouch() {
        return false;
    }

    /** 背景 */
    protected Drawable createBackground() {
        int corner = DensityUtils.dpToPx(activity, 4);
        GradientDrawable gd = new GradientDrawable();
        // Default background for panels whose shouldShowBackground returns true: translucent black
        // with 4dp corners.
        gd.setColor(0x66000000);
        gd.setCornerRadius(corner);
        return gd;
    }

    /** 是否显示背景 */
    protected boolean shouldShowBackground() {
        return true;
    }

    /** 布局高度 */
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Panel size; by default the layout size. */
    protected int getPanelWidth() {
        return getLayoutWidth();
    }

    protected int getPanelHeight() {
        return getLayoutHeight();
    }

    /** Shows the panel; onShow runs when it was not shown yet. */
    public void updateLayout() {
        // attached is read before show, so onShow runs only when this call moved the panel from
        // hidden to shown.
        boolean attached = isAttached();
        show();
        if (!attached) {
            onShow();
        }
    }

    protected void onShow() {
        onShown();
    }

    /** Hides the panel. */
    public void onHide() {
        // onDismissed runs even when the panel was not attached.
        detach();
        onDismissed();
    }

    /** Called after the panel view was added to / removed from the content view. */
    public void onAttach() {
    }

    public void onDetach() {
    }

    public boolean isShowing() {
        return isAttached();
    }

    /** 是否附加中 */
    public boolean isAttached() {
        return view != null && view.getParent() != null;
    }

    /** 屏幕方向变化回调 */
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
