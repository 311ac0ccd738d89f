/*
 * For each adapter position, works out an offset built up from the span sizes of the rows before
 * it, matched to the attached layout manager. On attach it registers an observer, so each data-set
 * change, insertion or removal builds a new calculator for the current layout manager and runs
 * compute. compute walks every position, caches each view type's span size and lets the linear or
 * grid calculator fill the offsets array.
 */
package app.adapter3;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可以计算列表项的偏移量的适配器
 */
public abstract class SpanOffsetAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * 偏移量计算
     */
    public abstract static class OffsetCalculator {

        /**
         * recyclerView关联的layoutManager
         */
        protected final LinearLayoutManager layoutManager;

        /**
         * 绑定的adapter
         */
        protected final SpanOffsetAdapter<?> adapter;

        /**
         * 当前偏移量
         */
        protected int offset;

        /**
         * 偏移量数组
         */
        protected int[] offsets;

        /**
         * 绑定的{@link RecyclerView}
         */
        protected final RecyclerView recyclerView;

        /**
         * 由子类实现具体的排版
         *
         * @param position  当前位置
         * @param viewType  当前viewType
         * @param itemCount 总列表项数量
         * @param spanSize  跨度
         */
        protected abstract void computeOffset(int position, int viewType, int itemCount,
                                              int spanSize);

        public OffsetCalculator(RecyclerView recyclerView, LinearLayoutManager layoutManager,
                                SpanOffsetAdapter<?> adapter) {
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        /**
         * 执行偏移量计算，该方法已锁定
         */
        final void compute() {
            final int itemCount = adapter.getItemCount();
            // A new calculator is built for every rebuild and these counters restart at zero, so
            // nothing carries over between passes.
            offsets = new int[itemCount];
            offset = 0;
            int spanSize;
            int viewType;
            int position;
            int index;
            SparseIntArray array = new SparseIntArray();
            // 遍历每个列表，计算列表项的偏移
            for (position = 0; position < itemCount; position++) {
                // 当前列表项的viewType
                viewType = adapter.getItemViewType(position);
                // getSpanSize is asked once per view type per pass, and later positions read the
                // value from the SparseIntArray.
                index = array.indexOfKey(viewType);
                if (index >= 0) {
                    spanSize = array.valueAt(index);
                } else {
                    // 获取指定viewType的跨度
                    spanSize = adapter.getSpanSize(viewType);
                    array.put(viewType, spanSize);
                }
                // 子类具体实现排版
                computeOffset(position, viewType, itemCount, spanSize);
            }
        }
    }

    /**
     * 列表管理
     */
    private static class LinearOffsetCalculator extends OffsetCalculator {

        public LinearOffsetCalculator(RecyclerView recyclerView,
                                      LinearLayoutManager layoutManager,
                                      SpanOffsetAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
        }

        @Override
        protected void computeOffset(int position, int viewType, int itemCount, int spanSize) {
            // Each offset is the sum of the spans before it: spans 2, 3 and 1 give offsets 0, 2
            // and 5, leaving offset at 6.
            offsets[position] = offset;
            offset += spanSize;
        }
    }

    /**
     * 网格管理
     */
    private static class GridOffsetCalculator extends OffsetCalculator {

        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;

        private final int spanCount;

        public GridOffsetCalculator(RecyclerView recyclerView,
                                    GridLayoutManager layoutManager,
                                    SpanOffsetAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
            spanCount = layoutManager.getSpanCount();
            spanSizeLookup = layoutManager.getSpanSizeLookup();
        }

        private int currentSpan;

        @Override
        public void computeOffset(int position, int viewType, int itemCount, int spanSize) {
            // Row filling is counted in lookup spans: a new row starts when the item no longer
            // fits, and offset grows by spanSize at each row start. With spanCount 3, every item
            // one span wide and spanSize 10, positions 0 to 2 get 0 and position 3 starts a row at
            // 10.
            int span = spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
            if (currentSpan + span > spanCount) {
                currentSpan = span;
                offset += spanSize;
                offsets[position] = offset;
            } else {
                currentSpan += span;
                offsets[position] = offset;
            }
            // 结算最后一条未换行的
            if (position == itemCount - 1 && currentSpan > 0) {
                offset += spanSize;
            }
        }
    }

    static void onDataSetChanged(SpanOffsetAdapter<?> adapter) {
        adapter.rebuildOffsets();
    }

    /**
     * 重新计算偏移量
     */
    private void rebuildOffsets() {
        // The old calculator is dropped first, so none remains when no RecyclerView is attached or
        // the layout manager is unsupported.
        if (offsetCalculator != null) {
            offsetCalculator = null;
        }
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // GridLayoutManager is tested first because it extends LinearLayoutManager and would
            // otherwise get the linear calculator.
            if (lm instanceof GridLayoutManager) {
                offsetCalculator = new GridOffsetCalculator(recyclerView, (GridLayoutManager) lm, this);
            } else if (lm instanceof LinearLayoutManager) {
                offsetCalculator = new LinearOffsetCalculator(recyclerView, (LinearLayoutManager) lm, this);
            } else {
                return;
            }
            offsetCalculator.compute();
        }
    }

    /**
     * 注册观察者
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new ForwardingDataObserver() {
        // Insertions and removals also arrive here through ForwardingDataObserver, but item
        // changes and moves do not rebuild the offsets.
        @Override
        public void onChanged() {
            onDataSetChanged(SpanOffsetAdapter.this);
        }
    };

    /**
     * 获取{@link RecyclerView}已经关联的{@link SpanOffsetAdapter.OffsetCalculator}
     */
    private OffsetCalculator offsetCalculator;

    /**
     * 正在绑定的{@link RecyclerView}
     */
    private RecyclerView recyclerView;

    /**
     * 获取指定viewType的跨度
     *
     * @param viewType 当前组件布局的类型
     */
    protected abstract int getSpanSize(int viewType);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer is registered only while attached and is removed on detach, so changes made
        // while detached rebuild nothing until the next attach rebuilds.
        registerAdapterDataObserver(dataObserver);
        // recyclerView must be set before rebuildOffsets, which does no work while it is null.
        this.recyclerView = recyclerView;
        rebuildOffsets();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
        this.recyclerView = null;
    }
}
