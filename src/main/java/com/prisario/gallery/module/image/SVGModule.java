package com.prisario.gallery.module.image;

import android.content.Context;

import app.glide.module.ComponentModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.GlideUrl;

import app.network.OkHttpHelper;

public class SVGModule extends ComponentModule {

    /**
     * Glide's "read more modules from the manifest" switch of an app module. Glide finds this
     * module itself through its manifest entry (value "GlideModule"), where the switch is not read.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // SVG files given by their path are rendered by the SVG loader, tried before Glide's own
        // string loaders, and web addresses are fetched over the shared OkHttp client.
        registry.prepend(String.class, InputStream.class, new app.glide.svg.SvgStringLoaderFactory());
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(
                OkHttpHelper.getInstance().getClient()
        ));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Four source threads and one disk-cache thread.
        builder.setSourceExecutor(GlideExecutor.newSourceBuilder().setThreadCount(4).build());
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheBuilder().setThreadCount(1).build());
        // The disk cache lives under the app cache dir, capped at 2147483648 bytes, which is 2
        // GiB.
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getAbsolutePath(), "image_manager_disk_cache", 2147483648L));
    }
}
