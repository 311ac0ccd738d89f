/*
 * RecyclerView adapter over a list of EditItem. The constructor stores the caller's list, so
 * changes to it show after the usual notify calls. Each row is inflated from item_share with the
 * drawable set as the image background and the title as its text. A click passes the current
 * adapter position and the bound item to the optional listener.
 */
package com.prisario.ffmpegtrimlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.resources.LayoutRes;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyShareViewHolder> {
    private final Context mContext;
    private final List<EditItem> mEditItems;
    private onItemClickListener mOnItemClickListener;

    public ShareAdapter(Context context, List<EditItem> editItems) {
        mContext = context;
        mEditItems = editItems;
    }

    @Override
    public int getItemCount() {
        return mEditItems.size();
    }

    @Override
    public void onBindViewHolder(MyShareViewHolder myShareViewHolder, int position) {
        // Guards the bind step; getItemCount still calls size on the list.
        if (mEditItems == null || mEditItems.isEmpty()) {
            return;
        }
        // Reads the item at the position given for this bind.
        EditItem editItem = mEditItems.get(position);
        myShareViewHolder.mShareImg.setBackgroundResource(editItem.getDrawable());
        myShareViewHolder.mShareName.setText(editItem.getTitle());
        myShareViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reads the position at click time, so it follows moves after binding and can
                    // be RecyclerView.NO_POSITION.
                    mOnItemClickListener.onItemClick(myShareViewHolder.getAdapterPosition(), editItem);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public MyShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout params of the row root in the XML are not
        // applied.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(mContext).inflate(LayoutRes.item_share, null, false);
        return new MyShareViewHolder(inflate);
    }

    /**
     * The listener is read at click time; while it is null, clicks do nothing.
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class MyShareViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mShareImg;
        private final TextView mShareName;

        public MyShareViewHolder(View itemView) {
            super(itemView);
            mShareImg = itemView.findViewById(IdRes.share_img);
            mShareName = itemView.findViewById(IdRes.share_name);
        }
    }

    public interface onItemClickListener {
        void onItemClick(int position, EditItem editItem);
    }
}
