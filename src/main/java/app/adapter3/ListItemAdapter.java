/*
 * A generic list adapter whose holders keep their bound item and route clicks back through the
 * adapter to a single OnItemClickListener. A full bind stores the item, calls bindItem and then
 * onBindExtras, while a "state" payload reruns only onBindExtras. setItems swaps the list,
 * notifies RecyclerView and then calls the onItemsChanged hook.
 */
package app.adapter3;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.OnItemClickListener;
import util.ListUtils;

import java.util.List;

/**
 * 列表项适配器
 */
public abstract class ListItemAdapter<E, T extends ListItemAdapter.ListItemHolder<E>>
        extends SpanOffsetAdapter<T> {

    /**
     * 点击事件监听
     */
    protected OnItemClickListener<E> itemClickListener;

    /**
     * 列表项
     */
    protected List<E> items;

    /**
     * 布局自动填充工具
     */
    protected final LayoutInflater inflater;

    /**
     * 空的尺寸
     */
    private final Point emptySize;

    public ListItemAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        emptySize = new Point(-1, -1);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    /**
     * 所有viewType的跨度均为0
     */
    @Override
    protected int getSpanSize(int viewType) {
        // With every span at 0, the offsets computed by SpanOffsetAdapter all stay 0 unless a
        // subclass overrides this.
        return 0;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(T holder, int position, List<Object> payloads) {
        // "state" counts wherever it appears in the payload list; any other payload list falls
        // back to a full bind.
        if (!payloads.isEmpty() && payloads.contains("state")) {
            holder.onBindExtras();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * 当点击列表项时，将调用该方法分发事件
     *
     * @param item 点击对应的item对象
     * @param view 点击对应的item所在的view
     * @param position 点击的列表项索引
     */
    protected void dispatchClick(E item, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, view, position);
        }
    }


    /**
     * 列表项的ViewHolder，负责分发点击事件
     */
    public abstract static class ListItemHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * item对象
         */
        public E item;

        /**
         * 所属适配器
         */
        private final ListItemAdapter<E, ? extends ListItemHolder<E>> adapter;

        public ListItemHolder(ListItemAdapter<E, ? extends ListItemHolder<E>> adapter, View view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        /**
         * 捕获视图的点击事件，以委派模式分发
         */
        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION, and that value is passed to the
            // listener unchanged.
            adapter.dispatchClick(item, v, getAdapterPosition());
        }

        /**
         * 绑定viewHolder
         */
        public final void bind(E item) {
            // The item is stored before bindItem, so a click always reports the item last bound to
            // this holder.
            this.item = item;
            bindItem(item);
            onBindExtras();
        }

        /**
         * 由子类重写该方法，以实现绑定数据
         *
         * @param item 列表项对象
         */
        public abstract void bindItem(E item);

        /**
         * 重复触发时的额外操作
         */
        public abstract void onBindExtras();

    }

    /**
     * 当列表项变更时，将调用该方法
     */
    protected void onItemsChanged() {
    }

    /**
     * 设置列表对象数据
     *
     * @param items 新的列表数据对象
     */
    public void setItems(List<E> items) {
        this.items = items;
        // notifyDataSetChanged reaches the SpanOffsetAdapter observer at once, so offsets are
        // rebuilt before onItemsChanged runs.
        notifyDataSetChanged();
        onItemsChanged();
    }

    /**
     * 设置列表项单击事件监听
     *
     * @param listener 监听器
     */
    public void setItemClickListener(OnItemClickListener<E> listener) {
        this.itemClickListener = listener;
    }
}
