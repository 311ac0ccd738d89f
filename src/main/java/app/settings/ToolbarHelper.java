package app.settings;

import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen's toolbar row: shown in normal browsing, hidden in private mode. Its first and
 * second child views act as back and forward buttons.
 */
public class ToolbarHelper implements View.OnClickListener {

    public interface ToolbarListener {
        void onBack();

        void onForward();
    }

    private final ViewGroup root;
    private ToolbarListener listener;

    public ToolbarHelper(ViewGroup root) {
        this.root = root;
        if (root != null) {
            for (int i = 0; i < root.getChildCount() && i < 2; i++) {
                root.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public void showPrivateLayout() {
        setVisibility(View.GONE);
    }

    public void showNormalLayout() {
        setVisibility(View.VISIBLE);
    }

    public void setVisibility(int visibility) {
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (root.indexOfChild(view) == 0) {
            listener.onBack();
        } else {
            listener.onForward();
        }
    }
}
