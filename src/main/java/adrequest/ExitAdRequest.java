/*
 * A request in the "exit" group that carries optional view options.
 */
package adrequest;

import android.app.Activity;

import adkit.AdViewOptions;

/**
 * The ad shown when the user leaves the app.
 */
public class ExitAdRequest extends AdRequestBuilder {
    private AdViewOptions viewOptions;

    public ExitAdRequest(Activity activity) {
        super(activity, "exit");
    }

    public ExitAdRequest setViewOptions(AdViewOptions viewOptions) {
        this.viewOptions = viewOptions;
        return this;
    }

    /**
     * Narrows the return type, so a chain such as setCallback(r).setViewOptions(o) still compiles.
     */
    @Override
    public ExitAdRequest setCallback(Runnable callback) {
        super.setCallback(callback);
        return this;
    }
}
