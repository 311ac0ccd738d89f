/*
 * Offers a horizontal row of fixed color swatches and reports taps through a listener. After
 * inflation it takes its RecyclerView child, gives it a horizontal adapter over the preset array
 * and copies the presets into a list used by setColor. Selection lives in two places: setColor
 * writes this view's field and pushes it to the adapter, while a tap changes only the adapter's
 * copy, rebinds every row and then calls the listener.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.square.SquareFrameLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

import app.util2.DensityUtils;
import util.ScreenUtils;
import util.ViewUtils;

public class ScrollColorSelectView extends FrameLayout {
    /**
     * Colors are ARGB ints; this same array goes to the adapter, so its order is the swatch order.
     */
    private static final int[] presetColors = new int[]{-1, -16777216, -513751, -36864, -11008, -1647104, -16728261,
            -16726614, -15691019, -16723213, -4707604, -239195, -5308293};
    private OnColorChangedListener colorChangedListener;
    private ColorAdapter colorAdapter;
    private RecyclerView recyclerView;
    /**
     * Boxed copy of the presets, read only by setColor to test membership.
     */
    private List<Integer> colors = new ArrayList<>();
    private int selectedColor = -1;

    public ScrollColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecyclerView findRecyclerView(ViewGroup parent) {
        // Every direct child is cast to RecyclerView and the last one is kept, so the layout may
        // contain only RecyclerViews.
        for (int i = 0; i < parent.getChildCount(); i++) {
            recyclerView = (RecyclerView) parent.getChildAt(i);
        }
        return recyclerView;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        colorAdapter = new ColorAdapter();
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.setColors(presetColors);
        // Posted to run on a later turn of the message loop, after the layout manager and adapter
        // are set.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.needsScrollToStart(recyclerView)) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    public Drawable createSwatchDrawable(int radius, int color) {
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        // Two equal gradient colors give a solid fill; the radius is in pixels.
        gradientDrawable.setColors(new int[]{color, color});
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colors.clear();
        for (int i = 0; i < presetColors.length; i++) {
            colors.add(presetColors[i]);
        }

        // Children exist only once inflation finishes, so the list is looked up here.
        findRecyclerView(this);
        initRecyclerView();
    }

    public void setColor(int color) {
        if (colors.contains(color)) {
            selectedColor = color;
        } else {
            // Colors outside the presets select 0, which is not in the preset array, so no swatch
            // shows a check mark.
            selectedColor = 0;
        }
        // Before inflation there is no adapter and only the field changes.
        if (colorAdapter != null) {
            colorAdapter.updateSelectedColor(selectedColor);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private int[] colors;
        private int selectedColor;

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bindColor(colors[position]);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Tablets inflate a different item layout; both must contain the three ids the holder
            // looks up.
            boolean isTablet = ScreenUtils.isTablet(viewGroup.getContext());
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(isTablet ? LayoutRes.colorItemTablet : LayoutRes.colorItem, viewGroup, false);
            return new ColorViewHolder(itemView);
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        public void updateSelectedColor(int color) {
            selectedColor = color;
            notifyDataSetChanged();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private SquareFrameLayout background;
            private SquareFrameLayout checkMark;
            private SquareFrameLayout transparentMark;
            private int color;

            public ColorViewHolder(View itemView) {
                super(itemView);
                background = itemView.findViewById(ViewIds.colorSwatch);
                checkMark = itemView.findViewById(ViewIds.colorCheck);
                transparentMark = itemView.findViewById(ViewIds.colorBorder);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping the selected swatch again does nothing; otherwise every row is marked
                // for rebinding so the old check mark clears, and then the listener is told.
                if (ColorAdapter.this.selectedColor != color) {
                    ColorAdapter.this.selectedColor = color;
                    notifyDataSetChanged();
                    if (colorChangedListener != null) {
                        colorChangedListener.onColorChanged(color);
                    }
                }
            }

            public void bindColor(int color) {
                this.color = color;
                // The border mark shows only for Color.BLACK; a new rounded drawable with a 20 dp
                // radius is built on every bind.
                transparentMark.setVisibility(color == Color.BLACK ? VISIBLE : INVISIBLE);
                checkMark.setVisibility(ColorAdapter.this.selectedColor == color ? VISIBLE : INVISIBLE);
                background.setBackground(createSwatchDrawable(DensityUtils.dp2px(background.getContext(), 20.0f), color));
            }
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
