/*
 * Lets the user choose subtitle languages with two RecyclerViews that share the dialog's
 * selectedLanguages list: a horizontal strip of chosen languages and a vertical list of all
 * available ones. Both adapters read the outer lists directly instead of holding copies. After any
 * change to selectedLanguages, both adapters are refreshed, which keeps the strip and the selected
 * icons in the full list in step. Tapping an available row toggles that language, and tapping a
 * chip's icon removes it. Confirm saves the list and posts a SubtitleLanguageEvent, but only when
 * at least one language is chosen; cancel just dismisses.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.subtitle.download.LanguagePreferences;
import org.greenrobot.eventbus.EventBus;
import com.lb.country.Language;
import decor.SpacingDecoration;
import events.SubtitleLanguageEvent;
import theme.Theme;
import theme.ThemeManager;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;

import java.util.List;

public class LanguagePickerDialog extends com.prisario.music.activity.base.BaseDialogFragment implements View.OnClickListener {
    /**
     * Mutable list of chosen languages, loaded in onCreateView and changed in place by both view
     * holders; its order is the strip's display order, and new picks are appended at the end.
     */
    private List<Language> selectedLanguages;
    /**
     * Full list shown by the vertical adapter; nothing here modifies it.
     */
    private List<Language> availableLanguages;
    private LanguageListAdapter availableAdapter;
    private LanguageListAdapter selectedAdapter;
    /**
     * Kept as a field so a click in the available list can scroll the strip to the newest chip.
     */
    private LinearLayoutManager horizontalLayoutManager;

    public static LanguagePickerDialog newInstance() {
        return new LanguagePickerDialog();
    }

    @Override
    protected int getDialogWidth(Configuration con) {
        // Width is 80% of the screen width, so a 1080 px screen gives an 864 px dialog; the
        // Configuration argument is not used.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.8f);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Returning true marks the tag as handled, so the base class does not also process it.
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIdsG.resourceIdUpperQ) {
            dismiss();
            // The dialog closes first, then an empty or null selection skips both saving and
            // posting, so confirming with every chip removed leaves the stored preference and
            // subscribers unchanged.
            if (selectedLanguages == null || selectedLanguages.isEmpty()) return;
            LanguagePreferences.saveSelectedLanguages(selectedLanguages);
            // The event carries the same list that was just saved, so subscribers and stored
            // preferences agree.
            EventBus.getDefault().post(new SubtitleLanguageEvent(selectedLanguages));
        } else if (id == ResourceIdsG.resourceIdUpperP) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are reloaded each time the view is created, so edits that were never
        // confirmed do not survive a view recreation.
        selectedLanguages = LanguagePreferences.getSelectedLanguages();
        availableLanguages = LanguagePreferences.getAvailableLanguages();
        View view = inflater.inflate(LayoutRes.dialogSubtitleLanguage, null);
        RecyclerView selectedList = view.findViewById(ResourceIdsG.resourceIdUpperD4);
        // 6 dp of spacing, with top and bottom spacing turned off so that only the gaps between
        // chips are padded and the strip's height is unchanged.
        SpacingDecoration spacingDecoration = new SpacingDecoration(DensityUtils.dpToPx(activity, 6));
        spacingDecoration.setTopEnabled(false);
        spacingDecoration.setBottomEnabled(false);
        selectedList.addItemDecoration(spacingDecoration);
        horizontalLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(horizontalLayoutManager);
        // Mode 0 is the selected-chip adapter and mode 1 the available list; the same value is
        // reported as the item view type.
        selectedAdapter = new LanguageListAdapter(inflater, 0);
        selectedList.setAdapter(selectedAdapter);
        RecyclerView availableList = view.findViewById(ResourceIdsG.resourceIdUpperE4);
        availableList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        availableAdapter = new LanguageListAdapter(inflater, 1);
        availableList.setAdapter(availableAdapter);
        view.findViewById(ResourceIdsG.resourceIdUpperQ).setOnClickListener(this);
        view.findViewById(ResourceIdsG.resourceIdUpperP).setOnClickListener(this);
        // Theming runs after every view exists, so interpretTag sees the tagged views.
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    /**
     * One adapter class serves both lists: its fixed viewType picks which outer list it reads and
     * which holder it creates. Because no data is stored in the adapter, notifyDataSetChanged
     * alone refreshes it.
     */
    private class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private int viewType;

        public LanguageListAdapter(LayoutInflater inflater, int viewType) {
            this.inflater = inflater;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared outer list at call time, so it reflects additions
            // and removals made by the holders.
            return ListUtils.size(viewType == 0 ? selectedLanguages : availableLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position in an adapter reports the same type, so onCreateViewHolder always
            // receives the adapter's own mode.
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts rely on the pairing in onCreateViewHolder, where type 0 creates
            // SelectedViewHolder and any other type creates AvailableViewHolder.
            if (holder.getItemViewType() == 1) {
                ((AvailableViewHolder) holder).bind(availableLanguages.get(position));
            } else {
                ((SelectedViewHolder) holder).bind(selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SelectedViewHolder(inflater.inflate(LayoutRes.itemSubtitleLanguageSelected, parent, false));
            } else {
                return new AvailableViewHolder(inflater.inflate(LayoutRes.itemSubtitleLanguage, parent, false));
            }
        }
    }

    /**
     * Row in the full list; the icon's selected state shows whether the language is already
     * chosen, and a click on the whole row toggles it.
     */
    private class AvailableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        private Language language;

        public AvailableViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIdsG.resourceIdLowerF2);
            iconView = itemView.findViewById(ResourceIdsG.resourceIdLowerH2);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            nameView.setTextColor(0xffffffff);
            ImageViewCompat.setImageTintList(iconView, ColorUtils.createColorStateList(0xb3ffffff, theme.getThemeColor()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The toggle reads the icon's selected flag, which bind set from contains(), rather
            // than searching the list again.
            if (!iconView.isSelected()) {
                selectedLanguages.add(language);
                selectedAdapter.notifyDataSetChanged();
                availableAdapter.notifyDataSetChanged();
                // Scrolls to the last index, so after a third pick it scrolls to position 2 and
                // the new chip is visible.
                horizontalLayoutManager.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                // remove(Object) drops the first equal entry; refreshing both adapters clears the
                // icon here and removes the chip from the strip.
                selectedLanguages.remove(language);
                selectedAdapter.notifyDataSetChanged();
                availableAdapter.notifyDataSetChanged();
            }
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
            // Relies on Language equality; additions happen only when the icon is unselected, so
            // the list does not gain duplicates through this row.
            iconView.setSelected(selectedLanguages.contains(language));
        }
    }

    /**
     * Chip in the horizontal strip; only its icon listens for clicks, and a click removes the
     * language.
     */
    private class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        private Language language;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIdsG.resourceIdLowerF2);
            iconView = itemView.findViewById(ResourceIdsG.resourceIdLowerG2);
            iconView.setOnClickListener(this);
            ThemeManager.getInstance().getCurrentTheme();
            // Rounded background with a 36 dp radius and a faint white fill.
            ViewUtils.setBackground(itemView, DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(itemView.getContext(), 36), 0x1affffff));
            nameView.setTextColor(0xb3ffffff);
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(0xb3ffffff));
        }

        @Override
        public void onClick(View view) {
            // Both adapters refresh, so the matching row in the available list also loses its
            // selected icon.
            selectedLanguages.remove(language);
            selectedAdapter.notifyDataSetChanged();
            availableAdapter.notifyDataSetChanged();
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
        }
    }
}
