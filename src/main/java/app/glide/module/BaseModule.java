/*
 * Base for Glide modules whose registerComponents hook does nothing, so subclasses override it
 * only when needed.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Registry;

public abstract class BaseModule {

    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {

    }
}
