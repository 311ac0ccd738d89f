/*
 * A ViewPager that, when the locale's layout direction is right-to-left, shows pages in reverse
 * order while callers keep using left-to-right indexes. In RTL, setAdapter wraps the adapter in
 * RtlPagerAdapter, which mirrors positions on the way in, and page-change listeners are wrapped in
 * RtlPageChangeListener, which mirrors them back on the way out; setCurrentItem and getCurrentItem
 * mirror through mirrorIndex. An observer on the wrapper resets the current item when the page
 * count changes, and settingCurrentItem hides those internal moves from listeners. Saved state
 * keeps the logical position and the direction, so a restore after a direction change applies the
 * page again. Scrolling can be turned off by refusing touch interception.
 */
package com.prisario.mediaplayer.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

public class RtlViewPager extends ViewPager {

    /**
     * Maps each caller's listener to the RTL wrapper actually registered, so removal can find the
     * wrapper; the ArrayMap starts with room for one entry.
     */
    private final Map<ViewPager.OnPageChangeListener, RtlPageChangeListener> listenerMap = new ArrayMap<>(1);
    /**
     * Observer currently on the RtlPagerAdapter, or null; registerObserver adds none while one is
     * set.
     */
    private DataSetObserver dataSetObserver;

    /**
     * True only inside setCurrentItemWithoutNotification; the wrapped listeners drop their
     * callbacks while it is set.
     */
    private boolean settingCurrentItem;
    private boolean scrollEnabled = true;

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In RTL with 5 pages, index 1 becomes 5 - 1 - 1 = 3 and 3 becomes 1, so mirroring twice
     * returns the index; negative indexes and LTR pass through, and with no adapter RTL yields 0.
     */
    private int mirrorIndex(int index) {
        return index >= 0 && isRtl()
                ? (getAdapter() != null ? getAdapter().getCount() - index - 1 : 0)
                : index;
    }

    private void registerObserver(PagerAdapter adapter) {
        // Acts only for the RTL wrapper and only when no observer is registered yet.
        if (adapter instanceof RtlPagerAdapter && dataSetObserver == null) {
            this.dataSetObserver = new AdapterObserver((RtlPagerAdapter) adapter);
            adapter.registerDataSetObserver(dataSetObserver);

            ((RtlPagerAdapter) adapter).updateCount();
        }
    }

    private void unregisterObserver() {
        // Uses super.getAdapter because the public getAdapter returns the unwrapped adapter, which
        // is never an RtlPagerAdapter.
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof RtlPagerAdapter && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            this.dataSetObserver = null;
        }
    }

    private void setCurrentItemWithoutNotification(int item) {
        // setCurrentItem here goes through the mirroring override, so in RTL with 5 pages item 0
        // lands on internal page 4.
        settingCurrentItem = true;
        setCurrentItem(item, false);
        settingCurrentItem = false;
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        // In RTL the map entry is removed and the wrapper it held is what gets unregistered.
        listener = isRtl() ? listenerMap.remove(listener) : listener;
        super.removeOnPageChangeListener(listener);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mirrorIndex(item), smoothScroll);
    }

    protected boolean isRtl() {
        // Reads the direction from the current locale on each call, not from the view's own layout
        // direction.
        return TextUtilsCompat.getLayoutDirectionFromLocale(getContext().getResources().getConfiguration().locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (isRtl()) {
            // The wrapper is registered in place of the caller's listener and remembered for later
            // removal.
            RtlPageChangeListener rtlListener = new RtlPageChangeListener(listener);
            listenerMap.put(listener, rtlListener);
            listener = rtlListener;
        }
        super.addOnPageChangeListener(listener);
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Callers get back the adapter they passed in, not the private RTL wrapper.
        return adapter instanceof RtlPagerAdapter
                ? ((RtlPagerAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    public int getCurrentItem() {
        return mirrorIndex(super.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removes the observer, so it is added again when the view is reattached.
        registerObserver(super.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterObserver();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled the pager never intercepts, so touches keep going to its children.
        if (!scrollEnabled) return false;
        else return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was made by onSaveInstanceState here; any other Parcelable throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);

        // With the same direction, super has already restored the right internal page; after a
        // flip, the saved logical position is applied again through the mirroring setCurrentItem.
        if (savedState.isRtl != isRtl()) {
            setCurrentItem(savedState.position, false);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the logical position, mirrored back from the internal one, together with the
        // current direction.
        return new SavedState(super.onSaveInstanceState(), getCurrentItem(), isRtl());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The old wrapper's observer is removed before a new adapter replaces it.
        unregisterObserver();

        // A null adapter is never wrapped, and in LTR the adapter is used as given.
        boolean rtl = adapter != null && isRtl();
        if (rtl) {
            RtlPagerAdapter rtlAdapter = new RtlPagerAdapter(adapter);
            registerObserver(rtlAdapter);
            adapter = rtlAdapter;
        }

        super.setAdapter(adapter);

        if (rtl) {
            // In RTL, starts on logical page 0, the last internal page, without telling listeners.
            setCurrentItemWithoutNotification(0);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mirrorIndex(item));
    }

    public void setEnableScroll(boolean enableScroll) {
        this.scrollEnabled = enableScroll;
    }

    private class RtlPagerAdapter extends PagerAdapterWrapper {

        /**
         * Count seen at the last sync; updateCount compares against it and setPrimaryItem mirrors
         * with it.
         */
        private int itemCount;

        public RtlPagerAdapter(PagerAdapter adapter) {
            super(adapter);
            itemCount = getCount();
        }

        /**
         * Called on each data-set change; with 6 pages it calls
         * setCurrentItemWithoutNotification(5), which mirrors to internal 0, which this adapter
         * maps to wrapped page 5.
         */
        private void updateCount() {
            int newCount = getCount();

            if (newCount != itemCount) {
                int index = Math.max(0, newCount - 1);
                setCurrentItemWithoutNotification(index);

                itemCount = newCount;
            }
        }

        /**
         * With 4 pages, 0 and 3 swap and 1 and 2 swap.
         */
        private int mirrorPosition(int position) {
            return getCount() - position - 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, mirrorPosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            // POSITION_UNCHANGED and POSITION_NONE are negative and are returned unmirrored.
            return position < 0 ? position : mirrorPosition(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(mirrorPosition(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(mirrorPosition(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, mirrorPosition(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Mirrors with the stored itemCount rather than a fresh getCount.
            super.setPrimaryItem(container, itemCount - position - 1, object);
        }
    }

    /**
     * Re-syncs the RTL wrapper's count each time its data set reports a change.
     */
    private static class AdapterObserver extends DataSetObserver {

        private final RtlPagerAdapter adapter;

        private AdapterObserver(RtlPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            adapter.updateCount();
        }
    }

    private class RtlPageChangeListener implements OnPageChangeListener {

        private final ViewPager.OnPageChangeListener listener;

        /**
         * Logical position last passed to onPageScrolled; starts at -1 and is overwritten on each
         * scroll callback.
         */
        private int mappedPosition;

        private RtlPageChangeListener(OnPageChangeListener listener) {
            this.listener = listener;
            this.mappedPosition = -1;
        }

        private int mirrorPosition(int position) {
            PagerAdapter adapter = RtlViewPager.this.getAdapter();
            // Uses the unwrapped adapter's count; with no adapter the position is passed through.
            return adapter != null ? adapter.getCount() - position - 1 : position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!settingCurrentItem) {
                listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!settingCurrentItem) {
                // Pages are reversed, so a partial scroll from internal page p is toward logical
                // page p + 1 mirrored: with 5 pages, p 2 at offset 0.25 is reported as logical
                // page 1 with offset 0.75.
                mappedPosition = positionOffset == 0.0f && positionOffsetPixels == 0
                        ? mirrorPosition(position) : mirrorPosition(position + 1);
                float reversePercent = positionOffset > 0.f
                        ? 1f - positionOffset : positionOffset;
                listener.onPageScrolled(mappedPosition, reversePercent, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!settingCurrentItem) {
                // Reports the logical page, so with 5 pages internal selection 4 is reported as 0.
                listener.onPageSelected(mirrorPosition(position));
            }
        }
    }

    /**
     * Parcelable state holding the ViewPager's own state plus the logical position and the
     * direction it was saved in.
     */
    public static class SavedState implements Parcelable {

        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR
                = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        Parcelable superState;
        int position;
        boolean isRtl;

        public SavedState(Parcelable superState, int position, boolean isRtl) {
            this.superState = superState;
            this.position = position;
            this.isRtl = isRtl;
        }

        SavedState(Parcel src, ClassLoader loader) {
            // Falls back to this class's loader when none is given; fields are read in the order
            // writeToParcel writes them.
            superState = src.readParcelable(loader != null ? loader : getClass().getClassLoader());
            position = src.readInt();
            isRtl = src.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(superState, flags);
            dest.writeInt(position);
            // The direction is stored as one byte, 1 for RTL and 0 otherwise.
            dest.writeByte((byte) (isRtl ? 1 : 0));
        }
    }
}
