package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.j_2;
import com.bumptech.glide.manager.o_2;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, j_2 lifecycle, o_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options handed in from outside are wrapped in this class by merging them into a fresh
     * instance, so stored options always have this type and later chained calls keep their return
     * type.
     */
    @Override
    protected void A(d5.i_2 options) {
        if (options instanceof GlideRequestOptions) {
            super.A(options);
        } else {
            super.A(new GlideRequestOptions().a(options));
        }
    }

    /**
     * Builds this package's builder directly instead of the superclass one, so the casts in the
     * other methods hold.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> i(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    @Override
    public GlideRequestBuilder<z4.c_2> l() {
        return (GlideRequestBuilder<z4.c_2>) super.l();
    }

    @Override
    public GlideRequestBuilder<Drawable> s(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.s(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> t(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.t(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> u(Object model) {
        return (GlideRequestBuilder<Drawable>) super.u(model);
    }

    @Override
    public GlideRequestBuilder<Drawable> v(String string) {
        return (GlideRequestBuilder<Drawable>) super.v(string);
    }

}
