/*
 * Base for the editor's simple dialogs. onCreate inflates the subclass layout and gives it a
 * rounded solid background. It then sizes the window and hands the view to bindViews last.
 * Subclasses supply the layout and may override the colour, the navigation bar colour and the
 * width mode.
 */
package dialogbase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Plain dialog of the editor: inflates getLayoutId() on a rounded background of
 * getBackgroundColor(), full width or wrapped, and hands the view to bindViews.
 */
public abstract class BaseDialog extends Dialog {

    protected BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    protected int getBackgroundColor() {
        return 0xFFFFFFFF;
    }

    protected int getNavigationBarColor() {
        return getBackgroundColor();
    }

    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features have to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getBackgroundColor());
        // The radius is 16 dp converted to pixels; at density 2.0 it is 32 px.
        background.setCornerRadius(16 * getContext().getResources().getDisplayMetrics().density);
        view.setBackground(background);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // The window's own background is made transparent, so only the rounded drawable shows
            // at the corners.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setNavigationBarColor(getNavigationBarColor());
        }
        // This runs last, so subclasses bind to views in a window that is already styled and
        // sized.
        bindViews(view);
    }
}
