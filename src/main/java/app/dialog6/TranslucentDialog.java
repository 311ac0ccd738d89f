/*
 * Base class for full-screen dialogs whose subclass layout sits inside a translucent frame over a
 * tap-to-dismiss background. The constructor picks the translucent or plain style from the config.
 * setupContent builds the wrapper once, swaps in a freshly inflated subclass layout on each call
 * and then hands it to onContentViewCreated. show applies the window style after the window is
 * shown, making it full size, dimmed and without animations.
 */
package app.dialog6;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.translucent.TranslucentBarFrameLayout;

import app.libres.HomePageAdapter;
import app.res.LayoutIds;
import resources.TagKeys;

import app.util.StatusBarUtils;
import util.ViewUtils;

import app.dialogconfig.DialogConfig;

/**
 * 半透明背景弹窗基类，集中处理点击关闭与布局容器初始化。
 */
public abstract class TranslucentDialog extends Dialog {

    protected final DialogConfig config;
    protected TranslucentBarFrameLayout translucentFrame;
    protected View contentView;

    public TranslucentDialog(Context context, DialogConfig config) {
        // The style is fixed here from config.isTranslucent(), and setupContent checks the same
        // flag before styling the status and navigation bars, so the two stay in step.
        super(context, config.isTranslucent() ? HomePageAdapter.dialog_style_translucent : HomePageAdapter.dialog_style);
        this.config = config;
    }

    protected abstract int getLayoutResId();

    protected int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    protected abstract void onContentViewCreated(View view);

    protected final void setupContent() {
        // The wrapper is inflated and set as content only on the first call. Later calls just
        // empty the frame so a new subclass layout can replace the previous one.
        if (contentView == null) {
            View root = getLayoutInflater().inflate(LayoutIds.dialog_translucent_layout, null);
            contentView = root;
            root.findViewById(TagKeys.dialog_background).setOnClickListener(v -> dismiss());
            translucentFrame = root.findViewById(TagKeys.dialog_content_frame);
            ViewUtils.setTranslucent(translucentFrame, true);
            setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (config.isTranslucent()) {
                Window window = getWindow();
                if (window != null) {
                    // Passes the inverse of the dark-theme flag. This runs only when the dialog is
                    // translucent and a window exists.
                    StatusBarUtils.setStatusBarStyle(window, false, 0, true, !config.isDarkTheme(), 0);
                    translucentFrame.setNavigationBarColor(getNavigationBarColor());
                }
            }
        } else {
            translucentFrame.removeAllViews();
        }
        View child = getLayoutInflater().inflate(getLayoutResId(), null);
        // The subclass layout fills the frame's width and takes only the height it needs.
        translucentFrame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        onContentViewCreated(child);
    }

    protected void applyWindowStyle(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 0;
        params.dimAmount = 0.6f;
        params.windowAnimations = 0;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        // The attributes are set after super.show(), once the window has been shown; without a
        // window nothing is changed.
        if (getWindow() != null) {
            applyWindowStyle(getWindow());
        }
    }
}
