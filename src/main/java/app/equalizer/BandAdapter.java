/*
 * Shows one row per equalizer band, each with a seek bar and a label, for a RecyclerView. Each row
 * reads its band's level from the equalizer held by VolumeController and converts it into seek bar
 * progress. The adapter keeps the state its holders read: the enabled flag and one animate-once
 * flag per band. setEnabled and refreshAnimations send payloads that the payload-aware
 * onBindViewHolder turns into either a light enabled-state update or a full rebind. The seek bar
 * listener is copied into each holder when the holder is built, so it has to be set before rows
 * are created.
 */
package app.equalizer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.SeekBar2;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.Arrays;
import java.util.List;

import theme.ThemeManager;

import util.ColorUtils;
import util.DrawableUtils;

import app.audio.effect.EqualizerController;
import app.audio.effect.VolumeController;

public class BandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One flag per band position telling bind whether to animate the next progress change; all
     * start true so each band animates on its first bind, and the array has room for ten
     * positions.
     */
    private final boolean[] animated;
    private LayoutInflater inflater;
    /**
     * Row count reported to RecyclerView, 5 until setBandCount replaces it.
     */
    private int bandCount;
    /**
     * Shared by every holder and read in updateEnabled; it starts false, so rows are disabled
     * until setEnabled(true) is called.
     */
    private boolean enabled;
    private SeekBar2.OnSeekBarChangeListener listener;

    public BandAdapter(LayoutInflater layoutInflater) {
        bandCount = 5;
        animated = new boolean[10];
        this.inflater = layoutInflater;
        Arrays.fill(animated, true);
    }

    @Override
    public int getItemCount() {
        return bandCount;
    }

    public void setBandCount(int paramInt) {
        this.bandCount = paramInt;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((BandHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked: "updateAnimation" falls through to a full bind so the
        // reset animated flags take effect, "updateState" only toggles enabled state without
        // re-reading levels, and anything else or no payload does a full bind.
        if (!payloads.isEmpty()) {
            Object flag = payloads.get(0);
            if ("updateAnimation".equals(flag)) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(flag)) {
                ((BandAdapter.BandHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BandHolder(this.inflater.inflate(LayoutRes.bandItem, viewGroup, false));
    }

    /**
     * Uses the "updateState" payload so visible rows change only their enabled state and keep
     * their current progress.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Holders copy the listener in their constructor, so rows created before this call keep the
     * previous listener.
     */
    public void setListener(SeekBar2.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks every band for animation again and rebinds with "updateAnimation", which ends in bind,
     * so each visible seek bar animates to its level once.
     */
    public void refreshAnimations() {
        Arrays.fill(animated, true);
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    private class BandHolder extends RecyclerView.ViewHolder {
        private SeekBar2 seekBar;
        private TextView label;

        public BandHolder(View view) {
            super(view);
            this.seekBar = view.findViewById(ViewIds.bandSeekBar);
            this.seekBar.setClickDirectly(false);
            this.label = view.findViewById(ViewIds.bandLabel);
            this.seekBar.setOnSeekBarChangeListener(listener);
            this.seekBar.setTipRange(-15, 15);
            // The theme colour is read once per holder, so a row keeps the colours of the theme
            // active when it was inflated.
            int i = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            seekBar.setThumbOverlayColor(ColorUtils.createColorList(i, -9474193));
            seekBar.setProgressDrawable(createDrawable(1308622847, i, -9474193, 50));
        }

        /**
         * Builds a two-layer drawable, a rounded base in the start colour and above it a selector
         * that uses the end colour when disabled and the middle colour when enabled, and gives the
         * two layers fixed ids.
         */
        private Drawable createDrawable(int start, int middle, int end, int cornerRadius) {
            StateListDrawable selectorDrawable = new StateListDrawable();
            selectorDrawable.addState(ColorUtils.STATE_DISABLED, DrawableUtils.createRoundRect(cornerRadius, end));
            selectorDrawable.addState(ColorUtils.STATE_ENABLED, DrawableUtils.createRoundRect(cornerRadius, middle));
            Drawable[] drawables = new Drawable[]{DrawableUtils.createRoundRect(cornerRadius, start), selectorDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            layerDrawable.setId(0, 16908288);
            layerDrawable.setId(1, 16908301);
            return layerDrawable;
        }

        public void updateEnabled() {
            this.seekBar.setEnabled(enabled);
            this.label.setEnabled(enabled);
        }

        /**
         * The level is mapped by levelToProgress and multiplied by the seek bar max, so that value
         * is a fraction of the range; for example 0.5 with a max of 100 gives progress 50. The
         * position is stored as a tag because every row shares one listener.
         */
        public void bind() {
            int pos = getAdapterPosition();
            int progress = (int) (EqualizerController.levelToProgress(VolumeController.getInstance().getEqualizer().getBands().getLevel(pos)) * this.seekBar.getMax());
            // Animate once after a refresh, afterwards set the progress directly
            if (animated[pos]) {
                this.seekBar.animateProgress(progress, true);
                animated[pos] = false;
            } else {
                this.seekBar.setProgress(progress);
            }
            this.seekBar.setTag(ViewIds.bandIndexTag, Integer.valueOf(pos));
            this.label.setText(EqualizerController.getBandLabel(pos));
            updateEnabled();
        }
    }
}
