package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import m4.f_2;
import m4.l_2;

import o4.j_2;

import v4.o_2;

/**
 * Overrides each chaining option method only to narrow its return type, so calls can be chained
 * without casts. Every method forwards to the superclass unchanged.
 */
public final class GlideRequestOptions extends d5.i_2 implements Cloneable {

    @Override
    public GlideRequestOptions h(Class<?> resourceClass) {
        return (GlideRequestOptions) super.h(resourceClass);
    }

    @Override
    public GlideRequestOptions i(j_2 strategy) {
        return (GlideRequestOptions) super.i(strategy);
    }

    @Override
    public GlideRequestOptions k(o_2 downsampleStrategy) {
        return (GlideRequestOptions) super.k(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions l(int resourceId) {
        return (GlideRequestOptions) super.l(resourceId);
    }

    @Override
    public GlideRequestOptions m(Drawable drawable) {
        return (GlideRequestOptions) super.m(drawable);
    }

    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    public GlideRequestOptions V() {
        return (GlideRequestOptions) super.V();
    }

    @Override
    public GlideRequestOptions W() {
        return (GlideRequestOptions) super.W();
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions b0(int width, int height) {
        return (GlideRequestOptions) super.b0(width, height);
    }

    @Override
    public GlideRequestOptions c0(int resourceId) {
        return (GlideRequestOptions) super.c0(resourceId);
    }

    @Override
    public GlideRequestOptions d0(Drawable drawable) {
        return (GlideRequestOptions) super.d0(drawable);
    }

    @Override
    public GlideRequestOptions e0(com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions) super.e0(priority);
    }

    @Override
    public <Y> GlideRequestOptions k0(m4.g_2<Y> option, Y value) {
        return (GlideRequestOptions) super.k0(option, value);
    }

    @Override
    public GlideRequestOptions l0(f_2 key) {
        return (GlideRequestOptions) super.l0(key);
    }

    @Override
    public GlideRequestOptions m0(float multiplier) {
        return (GlideRequestOptions) super.m0(multiplier);
    }

    @Override
    public GlideRequestOptions n0(boolean skip) {
        return (GlideRequestOptions) super.n0(skip);
    }

    @Override
    public GlideRequestOptions o0(Resources.Theme theme) {
        return (GlideRequestOptions) super.o0(theme);
    }

    @Override
    public GlideRequestOptions q0(l_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    public GlideRequestOptions t0(boolean enabled) {
        return (GlideRequestOptions) super.t0(enabled);
    }

    /**
     * Merging accepts any option set; the result is still cast to this class.
     */
    @Override
    public GlideRequestOptions a(d5.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    /**
     * The cast holds because the superclass clone keeps the runtime class of this instance.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }
}
