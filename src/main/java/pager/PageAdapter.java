/*
 * Abstract source of pages for a pager: it reports the page count, builds a page-change listener
 * and one indicator per index, and tells registered observers through a DataSetObservable when its
 * data changes.
 */
package pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PageAdapter {

    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract PageChangeListener createPageChangeListener(Context context);

    public abstract IndicatorListener createIndicator(Context context, int index);

    /**
     * Every index reports a page width of 1 unless a subclass overrides this.
     */
    public float getPageWidth(Context context, int index) {
        return 1;
    }

    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

}
