/*
 * Binds a DuplicateGroup row by filling a nested vertical RecyclerView with the group's source
 * media items, each showing title, file path, added date, size and cover. Tapping a child toggles
 * that item in both the group's selection and the global PlayQueue, tells the SelectionListener,
 * and rebinds the child. The check icon takes its state from PlayQueue. `attach` must run before
 * `convert` because the activity supplies the inflater and strings; the delegate manager does
 * this. Theme tags in the inflated views are resolved through `interpretTag`.
 */
package app.ui.delegate;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import res.DrawableCache;
import app.music.util.EditTextUtil;
import app.music.util.TimeFormatter;
import app.playlist.DuplicateGroup;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import resources.ResourceIds;
import app.resources.StringRes;

import image.ImageLoader;
import image.MediaItemImageRequest;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.ColorUtils;
import app.util.DateFormatter;
import app.util2.DensityUtils;
import util.ListUtils;

import util.MediaSetHelper;

import video.overlay.PlayQueue;

import java.util.List;

public class MediaListItemDelegate implements ItemBinder, ThemeApplier {

    /**
     * One delegate instance serves every row, so `layoutManager`, `adapter` and
     * `dividerDecoration` only refer to the most recently bound row.
     */
    private LineDividerDecoration dividerDecoration;
    private BaseActivity activity;
    private LinearLayoutManager layoutManager;
    private MediaItemAdapter adapter;
    private SelectionListener listener;

    public MediaListItemDelegate() {
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // It claims every item, so any delegate added after this one is never chosen.
        return true;
    }

    @Override
    public void convert(HolderView holder, Object item, int position) {
        holder.getAdapterPosition();
        // Items must be DuplicateGroup; anything else fails with a ClassCastException.
        DuplicateGroup playlist = (DuplicateGroup) item;

        // 初始化 RecyclerView
        RecyclerView recyclerView = holder.getView().findViewById(ResourceIds.mediaRecycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The row's RecyclerView is reused across binds, so this guard adds one divider; its
        // colour is fixed from the theme current at that first bind.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerDecoration = new LineDividerDecoration(2, ThemeManager.getInstance().getTheme().getDividerColor()));
        }
        // A new adapter per bind drops the previous child holders, and `bind` then swaps in this
        // group's items.
        recyclerView.setAdapter(adapter = new MediaItemAdapter());
        adapter.bind(playlist, position);

        // 应用主题
        ThemeManager.getInstance().applyTo(holder.getView(), this);
    }

    @Override
    public int getItemLayoutId() {
        return LayoutRes.itemMediaGroup;
    }


    // 添加适配器适配item的subView
    class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.MediaItemViewHolder> {

        /**
         * The displayed list, the group's source items; the group's `getItems` is the selected
         * subset the clicks edit.
         */
        private List<MediaItem> items;

        private DuplicateGroup playlist;

        private int position;

        public MediaItemAdapter() {
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaItemViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @NonNull
        @Override
        public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with `activity` relies on `attach` having run first.
            View v = LayoutInflater.from(activity).inflate(LayoutRes.itemMediaChild, parent, false);
            return new MediaItemViewHolder(v);
        }

        public void bind(DuplicateGroup playlist, int position) {
            // `position` is the outer row's position, kept alongside the group.
            this.items = playlist.getSourceItems();
            this.playlist = playlist;
            this.position = position;
            notifyDataSetChanged();
        }

        // 定义 SubView
        class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private AppCompatImageView coverView;
            private TextView titleView, artistView, dateView, durationView;
            private AppCompatImageView checkIcon;

            public MediaItemViewHolder(@NonNull View itemView) {
                super(itemView);
                // 查找 view 并赋值，后续填充数据
                coverView = itemView.findViewById(ResourceIds.coverImage);
                titleView = itemView.findViewById(ResourceIds.titleText);
                artistView = itemView.findViewById(ResourceIds.artistText);
                dateView = itemView.findViewById(ResourceIds.dateText);
                durationView = itemView.findViewById(ResourceIds.durationText);
                checkIcon = itemView.findViewById(ResourceIds.checkIcon);
                itemView.setOnClickListener(this);
                // Each child view is themed once at creation, with this delegate interpreting its
                // tags.
                ThemeManager.getInstance().applyTo(itemView, MediaListItemDelegate.this);
            }

            public void onClick(View v) {
                MediaItem item = items.get(this.getAdapterPosition());
                // Selection toggles on membership in the group's item list, and PlayQueue is
                // changed in step so the two stay matched.
                if (playlist.getItems().contains(item)) {
                    PlayQueue.getInstance().remove(item);
                    playlist.removeItem(item);
                } else {
                    PlayQueue.getInstance().addItem(item);
                    playlist.addItem(item);
                }
                if (listener != null) {
                    listener.onSelectionChanged(playlist);
                }
                // Rebinding the row makes `bind` re-read PlayQueue and update the check icon.
                MediaItemAdapter.this.notifyItemChanged(this.getAdapterPosition());
            }

            // 绑定item的subView数据
            public void bind(MediaItem item, int position) {
                // An empty category shows the not-available string instead of the display name.
                titleView.setText(TextUtils.isEmpty(item.getCategory()) ? activity.getString(StringRes.notAvailable) : EditTextUtil.getDisplayName(item) );
                artistView.setText(item.getFilePath());
                dateView.setText(DateFormatter.format(item.getAddedTime(), "yyyy-MM-dd"));
                // The size view is filled with the file size; zero or negative sizes show the
                // not-available string.
                if (item.getSize() > 0 ) {
                    durationView.setText(TimeFormatter.formatFileSize(item.getSize()));
                } else {
                    durationView.setText(activity.getString(StringRes.notAvailable));
                }

                // The icon reflects the global PlayQueue, not the group's own selection.
                checkIcon.setSelected(PlayQueue.getInstance().getItemList().contains(item));

                // The placeholder shows until the cover loads or when it cannot be found.
                ImageLoader.loadImage(coverView, new MediaItemImageRequest(item)
                        .setPlaceholderId(MediaSetHelper.getEmptyHintRes(false, false)));
            }
        }

    }

    public void setListener(SelectionListener listener) {
        // A single listener; setting another replaces it, and null turns notifications off.
        this.listener = listener;
    }

    /**
     * 选择状态监听接口
     */
    public interface SelectionListener {
        /**
         * Receives the group whose selection has just changed.
         */
        void onSelectionChanged(DuplicateGroup playlist);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("filter_background".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // Dark themes get opaque white; light themes get white at alpha 0x1A, about 10
            // percent.
            drawable.setColor(theme.isDark() ? 0xFFFFFFFF : 0x1AFFFFFF);
            drawable.setCornerRadius(DensityUtils.dpToPx(activity, 8.0f));
            view.setBackground(drawable);
        } else if ("videoCheckBox".equals(tag)) {
            // The base is picked from ThemeManager's current theme, not the `theme` argument. It
            // is wrapped and mutated so that setting its alpha does not change other users of the
            // cached drawable.
            Drawable checkboxBg = DrawableCompat.wrap(DrawableCache.getDrawable(view.getContext(), ThemeManager.getInstance().getTheme().isDark() ? DrawableRes.checkboxBaseDark : DrawableRes.checkboxBase)).mutate();
            // Alpha 128 of 255 draws the unchecked box at about half opacity.
            checkboxBg.setAlpha(128);
            Drawable checkMark = DrawableCache.getDrawable(view.getContext(), DrawableRes.checkboxMark);
            // The tint is applied only when the checkmark drawable was found.
            if (null != checkMark) {
                checkMark = DrawableCompat.wrap(checkMark);
                DrawableCompat.setTintList(checkMark, ColorStateList.valueOf(theme.getAccentColor()));
            }
            Drawable stateChecked = DrawableCache.getDrawable(view.getContext(), DrawableRes.checkboxBackground);
            // Layers draw in array order, so the checked background is painted over the checkmark.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{checkMark, stateChecked});
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches in add order, so the checked
            // entry is tested before the unchecked one.
            stateListDrawable.addState(ColorUtils.stateChecked, layerDrawable);
            stateListDrawable.addState(ColorUtils.stateUnchecked, checkboxBg);
            ((ImageView) view).setImageDrawable(stateListDrawable);
        } else {
            return false;
        }
        return true;
    }
}
