/*
 * Deprecated contract for the two Glide module hooks: setting options on the GlideBuilder and
 * registering components on the Registry.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Registry;

@Deprecated
public interface ModuleCallbacks {
    void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder);

    void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry);
}
