/*
 * Builds the view once through the subclass's createView and caches it in view, so later getView
 * calls return that same view and ignore force for building.
 */
package app.ad.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseAdView2 {
    protected Context context;
    protected View view;

    public BaseAdView2(Context context) {
        this.context = context;
    }

    protected abstract View createView(LayoutInflater inflater, boolean force);

    public View getView(boolean force) {
        if (view == null) {
            view = createView(LayoutInflater.from(context), force);
        }
        return view;
    }
}
