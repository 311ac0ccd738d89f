/*
 * Switches a RecyclerView between its list and an empty-state layout inflated from a ViewStub. The
 * stub is inflated on the first showEmptyView call, which is when the stored text and icon are
 * applied. Both show methods post their visibility swap to the RecyclerView's queue, so the swap
 * runs after pending work, and the last posted call decides what is visible.
 */
package app.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;

public class EmptyViewController {

    private RecyclerView recyclerView;
    private ViewStub stubView;
    private View inflatedView;
    private String emptyText;
    private int emptyIconRes;

    public EmptyViewController(RecyclerView recyclerView, ViewStub stubView) {
        this.recyclerView = recyclerView;
        this.stubView = stubView;
    }

    /**
     * Does nothing before the empty view has been inflated, because there is no empty view to hide
     * yet.
     */
    public void showRecyclerView() {
        if (inflatedView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    inflatedView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void showEmptyView() {
        if (inflatedView == null) {
            inflatedView = stubView.inflate();
            // Text and icon are applied only at inflation, so a setEmptyText call made after the
            // first showEmptyView does not change the shown text.
            if (emptyText != null) {
                TextView textView = inflatedView.findViewById(ViewIds.emptyTextView);
                textView.setText(emptyText);
            }

            ImageView imageView = inflatedView.findViewById(ViewIds.emptyImageView);
            if (emptyIconRes != 0) {
                imageView.setImageResource(emptyIconRes);
            }
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                inflatedView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
