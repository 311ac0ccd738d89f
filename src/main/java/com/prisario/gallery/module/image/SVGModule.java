package com.prisario.gallery.module.image;

import android.content.Context;

import app.glide.module.ComponentModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import app.glide.cache.DiskCacheFactory;
import app.glide.executor.ThreadPools;
import app.glide.model.SvgModel;

import app.network.OkHttpHelper;

public class SVGModule extends ComponentModule {

    /**
     * Returning false keeps this module out of Glide setup, so none of its registrations take
     * effect while it stays so.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // SVG sources given as strings are handled by the SVG loader, and SvgModel is fetched over
        // the shared OkHttp client.
        registry.o(String.class, InputStream.class, new app.glide.svg.SvgStringLoaderFactory());
        registry.s(SvgModel.class, InputStream.class, new OkHttpUrlLoader.Factory(
                OkHttpHelper.getInstance().getClient()
        ));
    }

    @Override
    public void registerComponents(Context context, GlideBuilder builder) {
        // Four source threads and one disk-cache thread.
        builder.d(ThreadPools.newSourceBuilder().setThreadCount(4).build());
        builder.b(ThreadPools.newDiskCacheBuilder().setThreadCount(1).build());
        // The disk cache lives under the app cache dir, capped at 2147483648 bytes, which is 2
        // GiB.
        builder.c(new DiskCacheFactory(context.getCacheDir().getAbsolutePath(), "image_manager_disk_cache", 2147483648L));
    }
}
