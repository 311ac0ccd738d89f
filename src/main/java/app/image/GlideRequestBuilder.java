package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import m4.f_2;

import o4.j_2;

import v4.o_2;

/**
 * Request builder whose chaining methods are overridden only to return this subtype. Each call
 * forwards to the superclass and casts the result, which keeps chained calls typed as this
 * builder. The constructor is package-private, so instances come from the request manager in this
 * package.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.o0(theme);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> q0(m4.l_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> t0(boolean enabled) {
        return (GlideRequestBuilder<TranscodeType>) super.t0(enabled);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> u0(d5.h_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.u0(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(d5.a_2<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.h(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(j_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.i(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k(o_2 downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.k(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.l(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.m(drawable);
    }

    /**
     * The error builder must produce the same transcode type as this request.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> B0(RequestBuilder<TranscodeType> errorBuilder) {
        return (GlideRequestBuilder<TranscodeType>) super.B0(errorBuilder);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n() {
        return (GlideRequestBuilder<TranscodeType>) super.n();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o(m4.b_2 format) {
        return (GlideRequestBuilder<TranscodeType>) super.o(format);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p(long frame) {
        return (GlideRequestBuilder<TranscodeType>) super.p(frame);
    }

    /**
     * Forwards the listener unchanged; which listener replaces or adds to another is decided by
     * the superclass.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> J0(d5.h_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.J0(listener);
    }

    /**
     * The model setters for Uri, resource id, object and string all return this builder so options
     * can follow them.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> K0(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.K0(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.L0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N0(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.N0(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> U() {
        return (GlideRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V() {
        return (GlideRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> W() {
        return (GlideRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X() {
        return (GlideRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a0(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.a0(size);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d0(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e0(com.bumptech.glide.h_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> k0(m4.g_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l0(f_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m0(float multiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(multiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n0(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(skip);
    }
}
