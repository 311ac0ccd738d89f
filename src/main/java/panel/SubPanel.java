package panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.browser.R;

/**
 * A panel of the collage shown over the tool strip (sticker groups, text style) in the editor's
 * sub-panel container (editor_sub_panel_container).
 */
public abstract class SubPanel {
    protected final AppCompatActivity activity;
    protected View rootView;
    private boolean active;

    protected SubPanel(AppCompatActivity activity) {
        this.activity = activity;
    }

    protected abstract View createView();

    /** Shows the panel; active panels take the editor's value changes. */
    public void show(boolean active, boolean animate) {
        if (rootView == null) {
            rootView = createView();
        }
        ViewGroup container = activity.findViewById(R.id.editor_sub_panel_container);
        if (rootView.getParent() == null) {
            container.addView(rootView);
        }
        container.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        this.active = active;
    }

    public void hide(boolean animate) {
        active = false;
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) rootView.getParent();
            container.removeView(rootView);
            if (container.getChildCount() == 0) {
                container.setVisibility(View.GONE);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }
}
