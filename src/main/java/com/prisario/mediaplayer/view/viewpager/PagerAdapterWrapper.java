/*
 * Passes each PagerAdapter call it overrides straight to one wrapped adapter, giving subclasses a
 * base where they override only the calls whose positions they change. Data-set observers are
 * registered on the wrapped adapter, so notifyDataSetChanged on either object reaches the same
 * observers.
 */
package com.prisario.mediaplayer.view.viewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A wrapper for {@link PagerAdapter} which passes calls to the given adapter.
 */
class PagerAdapterWrapper extends PagerAdapter {

    /**
     * The adapter that each overridden call goes to; fixed at construction and returned by
     * getWrappedAdapter.
     */
    private final PagerAdapter adapter;

    /**
     * There is no null check, so a null adapter makes the first forwarded call throw
     * NullPointerException.
     */
    protected PagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public int getCount() {
        // Reports the wrapped adapter's count, which subclasses use as the bound when mapping
        // positions.
        return adapter.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the wrapped result unchanged, including the negative POSITION_UNCHANGED and
        // POSITION_NONE codes.
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Forwarding here notifies the observers that registerDataSetObserver placed on the
        // wrapped adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The observer is stored on the wrapped adapter, not on this wrapper, so changes announced
        // by the wrapped adapter reach it directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    /**
     * Lets owners get back the adapter they passed in instead of this wrapper.
     */
    public PagerAdapter getWrappedAdapter() {
        return adapter;
    }
}
