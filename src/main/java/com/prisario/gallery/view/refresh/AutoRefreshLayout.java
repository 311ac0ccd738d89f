package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a gallery list. The pull only starts when the list is at its top, and it
 * is off while the list is in select mode.
 */
public class AutoRefreshLayout extends SwipeRefreshLayout {

    private View targetView;
    private boolean selectModel;

    public AutoRefreshLayout(Context context) {
        super(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setRecyclerView(View recyclerView) {
        setTargetView(recyclerView);
    }

    public void bindRecyclerView(View recyclerView) {
        setTargetView(recyclerView);
    }

    public void attachScrollView(View scrollView) {
        setTargetView(scrollView);
    }

    public void setSelectModel(boolean selectModel) {
        this.selectModel = selectModel;
        setEnabled(!selectModel);
    }

    public boolean isSelectModel() {
        return selectModel;
    }

    @Override
    public boolean canChildScrollUp() {
        if (targetView != null) {
            return targetView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
