package app.glide.module;

import android.content.Context;

import com.bumptech.glide.j_2;

@Deprecated
public interface ModuleCallbacks {
    /**
     * Called with the builder before the instance is built, so options set here apply to it.
     */
    void applyOptions(Context context, com.bumptech.glide.d_2 builder);

    void registerComponents(Context context, com.bumptech.glide.c_2 glide, j_2 registry);
}
