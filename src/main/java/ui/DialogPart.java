/*
 * Base for a dialog section whose view subclasses build in createView; by default onShow and
 * onClick do nothing and isEnabled returns true.
 */
package ui;

import android.content.Context;
import android.view.View;

public abstract class DialogPart implements View.OnClickListener {

    protected final Context context;

    public DialogPart(Context context) {
        this.context = context;
    }

    public abstract View createView();

    public void onShow() {

    }

    @Override
    public void onClick(View view) {

    }

    public boolean isEnabled() {
        return true;
    }

}
