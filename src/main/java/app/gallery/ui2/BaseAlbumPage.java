/*
 * Base for album pages: keeps the page's root view, reports single-select by default, and on
 * attach runs the parent attach and then reload so content loads once the page is shown;
 * subclasses override the click and empty-action hooks.
 */
package app.gallery.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;

public abstract class BaseAlbumPage extends AsyncPage implements View.OnClickListener {
    protected View rootView;

    public BaseAlbumPage(BaseActivity activity) {
        super(activity);
    }

    public boolean isMultiSelect() {
        return false;
    }

    public View getRootView() {
        return rootView;
    }

    public void onEmptyAction() {
    }

    @Override
    public void attach(ViewGroup root) {
        super.attach(root);
        rootView = getRootView();
        reload();
    }

    @Override
    public void onClick(View v) {
    }
}
