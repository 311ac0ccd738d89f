/*
 * Glide module base that always reports itself enabled and leaves applyOptions empty, so
 * subclasses override only the hooks they use.
 */
package app.glide.module;

import android.content.Context;

public abstract class ComponentModule extends BaseModule implements com.bumptech.glide.module.GlideModule {


    public boolean isEnabled() {
        return true;
    }

    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {

    }
}
