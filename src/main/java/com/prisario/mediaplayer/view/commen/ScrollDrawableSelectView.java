/*
 * A horizontal color-picker strip. Once inflation finishes it takes its child as a RecyclerView
 * and attaches a horizontal LinearLayoutManager and a ColorAdapter filled with the fixed COLORS
 * palette. Each row shows either a rounded swatch or, for the transparent entry, an "empty" tile,
 * plus a selection mark when its color equals the adapter's selected color. A tap makes that row's
 * color the selection, rebinds every row and reports the value given to setType together with the
 * color to the listener. setColor only moves the mark and reaches the adapter only after inflation
 * has created it.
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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.square.SquareFrameLayout;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;

import util.ScreenUtils;
import app.util2.DensityUtils;
import util.ViewUtils;

public class ScrollDrawableSelectView extends RelativeLayout {

    /**
     * ARGB palette in display order; the first entry equals Color.TRANSPARENT and is drawn as the
     * empty tile, and 0xff000000 equals Color.BLACK and gets the transparentMark overlay.
     */
    private static final int[] COLORS = {
            0x00000000,
            0xffffffff,
            0xff000000,
            0xfff82929,
            0xffff7000,
            0xffffd500,
            0xff00bf3b,
            0xff00c5aa,
            0xff1092f5,
            0xff00d2f3,
            0xffb82aec,
            0xfffc59a5,
            0xffaf007b
    };

    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    private int color = Color.WHITE;
    private int type = 0;
    private OnColorChangedListener colorListener;

    public ScrollDrawableSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDrawableSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every direct child is cast to RecyclerView and stored, so the field ends up holding the last
     * child; with no children it stays null, and a child of another type throws
     * ClassCastException.
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            recyclerView = (RecyclerView) view;
        }
        return recyclerView;
    }

    /**
     * Must run after findRecyclerView has set the field, which onFinishInflate guarantees by
     * calling them in that order.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setColors(COLORS);
        // Posted so it runs after the first layout; under a right-to-left layout this scrolls
        // position 0 (the transparent entry) into view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.isLayoutRtl(recyclerView)) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Both gradient stops share one color, so the result is a solid fill with rounded corners and
     * the orientation has no visible effect; radius is in pixels.
     */
    public Drawable createGradientDrawable(int radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        gradientDrawable.setColors(new int[]{color, color});
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findRecyclerView(this);
        initRecyclerView();
    }

    /**
     * Only moves the selection mark; the listener is not called, unlike a tap.
     */
    public void setColor(int color) {
        this.color = color;
        if (adapter != null) {
            adapter.selectColor(color);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener colorListener) {
        this.colorListener = colorListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int type, int color);
    }


    /**
     * selectedColor starts at 0, which equals Color.TRANSPARENT, so until a color is chosen the
     * transparent tile is drawn as selected.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private int[] colors;

        private int selectedColor;

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            boolean isNightMode = ScreenUtils.isNightMode(parent.getContext());
            // The day or night row layout is chosen when the holder is created, so rows already
            // created keep their layout until they are recreated.
            View view = LayoutInflater.from(parent.getContext()).inflate(isNightMode ? LayoutRes.colorSelectItemNight : LayoutRes.colorSelectItem, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // colors is non-null here because getItemCount returns 0 while it is null.
            holder.bindColor(this.colors[position]);
        }

        @Override
        public int getItemCount() {
            return this.colors == null ? 0 : colors.length;
        }

        /**
         * 设置颜色列表
         *
         * @param colors 颜色列表
         */
        public void setColors(int[] colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        /**
         * Rebinds all rows so the old mark is cleared and the new one drawn; a color not in the
         * palette leaves no row marked.
         */
        public void selectColor(int color) {
            this.selectedColor = color;
            notifyDataSetChanged();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

            private SquareFrameLayout selectedMark;
            private SquareFrameLayout colorView;
            private SquareFrameLayout emptyView;
            private SquareFrameLayout transparentMark;
            /**
             * The bound color value (see bindColor). onClick therefore stores and reports a color,
             * not an adapter index.
             */
            private int color;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(IdRes.colorView);
                emptyView = itemView.findViewById(IdRes.emptyView);
                selectedMark = itemView.findViewById(IdRes.selectedMark);
                transparentMark = itemView.findViewById(IdRes.transparentMark);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The comparison is by color value, so tapping the row that is already selected
                // does nothing and no duplicate callback fires.
                if (selectedColor != color) {
                    selectedColor = color;
                    notifyDataSetChanged();
                    if (colorListener != null) {
                        // type is the outer view's field from setType, letting one listener tell
                        // several pickers apart.
                        colorListener.onColorChanged(type, selectedColor);
                    }
                }
            }

            public void bindColor(int color) {
                this.color = color;
                // The black swatch alone gets the transparentMark overlay.
                transparentMark.setVisibility(color == Color.BLACK ? VISIBLE : INVISIBLE);
                selectedMark.setVisibility(color == selectedColor ? VISIBLE : INVISIBLE);
                // The transparent entry swaps the swatch for the empty tile and hides the
                // selection mark; its selected state is shown by choosing the emptyView background
                // instead.
                if (color == Color.TRANSPARENT) {
                    emptyView.setVisibility(VISIBLE);
                    colorView.setVisibility(GONE);
                    selectedMark.setVisibility(INVISIBLE);
                    emptyView.setBackground(getResources().getDrawable(color == selectedColor ? DrawableRes.emptyColorSelected : DrawableRes.emptyColorNormal));
                } else {
                    selectedMark.setVisibility(color == selectedColor ? VISIBLE : INVISIBLE);
                    colorView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    // Corner radius is 20dp converted to pixels, giving each swatch its rounded
                    // shape.
                    colorView.setBackground(createGradientDrawable(DensityUtils.dp2px(colorView.getContext(), 20), color));
                }
            }
        }
    }
}
