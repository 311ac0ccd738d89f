package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A tool panel of an editor: its view is inflated from getLayoutId() when the panel is made, and
 * attached under the editor's picture while the tool is in use (see OperationManager).
 */
public abstract class BasePanel {
    protected final AppCompatActivity context;
    /** The same host under the name some panels use. */
    protected final AppCompatActivity hostActivity;
    /** And under the name others use. */
    protected final AppCompatActivity activity;
    protected View rootView;
    /** Set by panels that inflate their own view instead of getLayoutId(); it is then the panel's view. */
    protected View contentView;
    /** The same, under the name other panels set it by. */
    protected View view;

    protected BasePanel(AppCompatActivity activity) {
        this.context = activity;
        this.hostActivity = activity;
        this.activity = activity;
        int layoutId = getLayoutId();
        rootView = layoutId == 0 ? new FrameLayout(activity) : LayoutInflater.from(activity).inflate(layoutId, null);
    }

    protected int getLayoutId() {
        return 0;
    }

    public View getRootView() {
        return panelView();
    }

    /** Height of the panel when attached; wrap content unless a panel says otherwise. */
    public int getPanelHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void attach(ViewGroup parent) {
        if (panelView().getParent() instanceof ViewGroup) {
            ((ViewGroup) panelView().getParent()).removeView(panelView());
        }
        parent.addView(panelView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPanelHeight()));
        panelView().setVisibility(View.VISIBLE);
        onShow();
    }

    public void detach() {
        if (panelView().getParent() instanceof ViewGroup) {
            ((ViewGroup) panelView().getParent()).removeView(panelView());
        }
        onHide();
    }

    /** Attached and visible. */
    public boolean isShown() {
        return panelView().getParent() != null && panelView().getVisibility() == View.VISIBLE;
    }

    /** A panel that takes the whole editor hides the title bar; none does by default. */
    public boolean isExpanded() {
        return false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void refresh() {
    }

    /** Loads the panel's data: requestData, then onDataReady with its result. */
    public void loadData() {
        onDataReady(null, requestData(null));
    }

    protected Object requestData(Object argument) {
        return createData(argument);
    }

    protected void onDataReady(Object argument, Object data) {
        bindData(data, argument);
    }

    /** Other panels' names for the two steps: createData makes the data, bindData shows it. */
    protected Object createData(Object argument) {
        return null;
    }

    protected void bindData(Object data, Object argument) {
    }

    public void showPanel() {
        panelView().setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        panelView().setVisibility(View.GONE);
    }

    /** True when the panel used the back press itself. */
    public boolean onBackPressed() {
        return handleBack();
    }

    /** The panels' own name for the back press: true when it was used. */
    public boolean handleBack() {
        return false;
    }

    /** Closes a panel the panel shows over itself; true when there was one. */
    public boolean hidePanelIfShown() {
        return false;
    }

    public boolean interceptBack() {
        return false;
    }

    public boolean interceptTouch() {
        return false;
    }

    /** The host closed the panel. */
    public void onPanelClosed() {
    }

    /** Whether back closes this panel; none does by default. */
    public boolean isCloseable() {
        return false;
    }

    /** Whether the panel is in a mode of its own (a page's edit bars shown) that back leaves first; none is by default. */
    public boolean isActive() {
        return false;
    }

    /** The same, under the name the collage's tab pages answer to. */
    public boolean isReady() {
        return isActive();
    }

    /** The editor's photos changed: selection counts are redrawn. */
    public void onSelectionChanged() {
    }

    private View panelView() {
        return contentView != null ? contentView : view != null ? view : rootView;
    }

    /** Loads the panel's lists again. */
    public void reloadData() {
    }

    /** Other names panels give to loading their lists again. */
    public void reload() {
    }

    public void loadFilters() {
    }

    /** The photo list is redrawn. */
    public void refreshImages() {
    }

    /** Whether the panel is still in state: 1 on screen. */
    protected boolean checkState(int state) {
        return state != 1 || isShown();
    }

    /** The page's list redraws which item is selected. */
    public void refreshAdapter() {
    }

    /** The host is destroyed. */
    public void onDestroy() {
    }
}
