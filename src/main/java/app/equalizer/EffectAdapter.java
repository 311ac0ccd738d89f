/*
 * Shows the effect presets of an EffectManager as selectable tiles in a RecyclerView. bind stores
 * the row's effect, marks it selected when its id matches the manager's current effect, and then
 * passes the holder to ThemeManager.applyTheme as its ThemeApplier. interpretTag then colours the
 * tagged text, icon and background according to the editable and selected states. A click on
 * another effect makes it current and rebinds every row. A click on the already-current effect
 * goes to EffectListener.onEffectSelected, and a long press on it goes to onEffectLongClick. All
 * interaction depends on the editable flag. The effect list is fetched only once, in the
 * constructor.
 */
package app.equalizer;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.equalizer.Effect;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import res.DrawableCache;

import java.util.List;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

import util.ColorUtils;
import util.ListUtils;

import audio.EffectManager;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    private LayoutInflater inflater;
    private EffectManager effectManager;
    /**
     * Fetched from the manager only in the constructor and left null when no manager is passed.
     */
    private List<Effect> effects;
    /**
     * Controls clicks and long clicks and chooses the grey colours in interpretTag; setEditable
     * does not notify, so rows show a change only on their next bind.
     */
    private boolean editable = false;
    private EffectListener listener;

    public EffectAdapter(LayoutInflater paramLayoutInflater, EffectManager effectManager) {
        this.inflater = paramLayoutInflater;
        this.effectManager = effectManager;
        if (effectManager != null)
            this.effects = effectManager.getEffects();
    }

    /**
     * Needs a non-null manager; bind and onLongClick compare effect ids against its current
     * effect.
     */
    private Effect getCurrentEffect() {
        return this.effectManager.getCurrent();
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(this.effects);
    }

    @Override
    public void onBindViewHolder(EffectAdapter.EffectHolder effectHolder, int index) {
        // Skips binding when the list is empty.
        if (ListUtils.getSize(this.effects) == 0)
            return;
        effectHolder.bind(index, this.effects.get(index));
    }

    @Override
    public EffectAdapter.EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectAdapter.EffectHolder(this.inflater.inflate(LayoutRes.effectItem, parent, false));
    }

    public void setEditable(boolean paramBoolean) {
        this.editable = paramBoolean;
    }

    public void setListener(EffectAdapter.EffectListener paramEffectListener) {
        this.listener = paramEffectListener;
    }

    public interface EffectListener {
        void onEffectSelected(Effect effect);

        void onEffectLongClick(Effect effect);
    }

    public class EffectHolder extends RecyclerView.ViewHolder implements ThemeApplier, View.OnClickListener, View.OnLongClickListener {
        private AppCompatImageView icon;
        private LinearLayout container;
        private TextView title;
        private Effect effect;

        public EffectHolder(View paramView) {
            super(paramView);
            this.icon = paramView.findViewById(ViewIds.effectIcon);
            this.title = (TextView) paramView.findViewById(ViewIds.effectTitle);
            this.container = paramView.findViewById(ViewIds.effectContainer);
            this.container.setOnClickListener(this);
            this.container.setOnLongClickListener(this);
        }

        /**
         * This is the hook for the holder passed to applyTheme in bind, and it returns true only
         * for the two tags it handles. For "equlizer_text" on a TextView, one of three fixed
         * colours is chosen: one when not editable, and two others for selected or unselected
         * while editable.
         */
        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            boolean selected = view.isSelected();
            if ("equlizer_text".equals(tag)) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    int i;
                    if (editable)
                        if (selected) {
                            i = -1;
                        } else {
                            i = -855638017;
                        }
                    else {
                        i = -8355712;
                    }
                    textView.setTextColor(i);
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // The same icon is fetched three times so each state slot has its own drawable
                    // to tint independently.
                    Drawable defaultIcon = DrawableCache.getDrawable(view.getContext(), DrawableRes.equalizerEffectIcon);
                    Drawable selectedIcon = DrawableCache.getDrawable(view.getContext(), DrawableRes.equalizerEffectIcon);
                    Drawable disabledIcon = DrawableCache.getDrawable(view.getContext(), DrawableRes.equalizerEffectIcon);
                    if (selected) {
                        selectedIcon = DrawableCompat.wrap(selectedIcon);
                        DrawableCompat.setTint(selectedIcon, Color.WHITE);
                    }
                    if (!editable) {
                        disabledIcon = DrawableCompat.wrap(disabledIcon);
                        DrawableCompat.setTint(disabledIcon, 1728053247);
                    }
                    // A StateListDrawable uses the first entry whose state matches, so the
                    // selected icon takes priority over the disabled one, and the default is added
                    // last.
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(ColorUtils.STATE_SELECTED, selectedIcon);
                    stateListDrawable.addState(ColorUtils.STATE_DISABLED, disabledIcon);
                    stateListDrawable.addState(ColorUtils.STATE_DEFAULT, defaultIcon);
                    imageView.setImageDrawable(stateListDrawable);
                }
                return true;
            }
            if ("equalizer_bg".equals(tag)) {
                if (view instanceof ViewGroup) {
                    final float[] mRadius = new float[]{40.0F, 40.0F, 40.0F,
                            40.0F, 40.0F,
                            40.0F, 40.0F,
                            40.0F};
                    // All corners use radius 40; the 2-unit inset on every side turns mOn into a
                    // ring 2 units wide, while mOff has no inner rectangle and is filled.
                    final RectF mInset = new RectF(2.0F, 2.0F, 2.0F, 2.0F);
                    ShapeDrawable mDrawable = new ShapeDrawable();
                    RoundRectShape mOff = new RoundRectShape(mRadius, null, null);
                    RoundRectShape mOn = new RoundRectShape(mRadius, mInset, new float[]{40.0F,
                            40.0F, 40.0F,
                            40.0F, 40.0F,
                            40.0F, 40.0F,
                            40.0F});
                    // Filled background for the selected effect while editable, outline otherwise
                    mDrawable.setShape(editable && selected ? mOff : mOn);
                    // The colour is grey when not editable, the current theme colour when
                    // selected, and a fixed colour for unselected tiles while editable.
                    int color = !editable ? -8355712 : selected ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : -855638017;
                    mDrawable.getPaint().setColor(color);
                    view.setBackground(mDrawable);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing unless editable. If the effect's name differs from the current
            // effect's name (TextUtils.equals also accepts null names), or the manager's mode is
            // not 0, the effect becomes current and all rows rebind so the selection moves. Only a
            // click on the current effect with mode 0 reaches onEffectSelected.
            if (EffectAdapter.this.editable && this.effect != null) {
                if (!TextUtils.equals(this.effect.getName(), effectManager.getCurrent().getName()) || effectManager.getMode() != 0) {
                    effectManager.setCurrent(this.effect);
                    EffectAdapter.this.notifyDataSetChanged();
                } else if (EffectAdapter.this.listener != null) {
                    EffectAdapter.this.listener.onEffectSelected(this.effect);
                }
            }
        }

        @Override
        public boolean onLongClick(View paramView) {
            if (!EffectAdapter.this.editable)
                return false;
            // A long press acts only on the current effect, compared by id, and returns false
            // otherwise so the press is not consumed; it returns true while editable even when no
            // listener is set.
            if (this.effect.getId() != EffectAdapter.this.getCurrentEffect().getId())
                return false;
            if (EffectAdapter.this.listener != null)
                EffectAdapter.this.listener.onEffectLongClick(this.effect);
            return true;
        }

        /**
         * Selection is decided by id here, while onClick compares names.
         */
        public void bind(int index, Effect effect) {
            this.effect = effect;
            // Only the first item shows the icon
            this.icon.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            this.icon.setEnabled(editable);
            boolean bool = (effect.getId() == EffectAdapter.this.getCurrentEffect().getId()) ? true : false;
            // The selected states must be set before applyTheme, because interpretTag reads
            // view.isSelected() to pick colours.
            this.container.setSelected(bool);
            this.title.setSelected(bool);
            this.icon.setSelected(bool);
            this.title.setText(effect.getName());
            ThemeManager.getInstance().applyTheme(this.container, this);
        }
    }
}
