/*
 * Language picker with a horizontal strip of chosen languages above a vertical list of all
 * available ones, plus cancel and confirm buttons. LanguagePickerView owns a single chosen list
 * loaded from LanguagePreferences. Both LanguageAdapter instances and their listeners read or
 * change that list and call notifyDataSetChanged on both lists after every change. On confirm the
 * view closes through onShow, then saves a non-empty choice and passes it to the
 * LanguageSelectListener. LanguageDialog and LanguageFragment both host the view and override
 * onShow to close themselves.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.country.Language;

import util.AppContext;
import app.util2.DensityUtils;
import util.ListUtils;
import util.ScreenUtils;

import app.subtitle.download.LanguagePreferences;

import ui.BaseDialog;
import ui.DialogPart;

import java.util.List;

public class LanguageDialog extends BaseDialog {


    /**
     * footer is the part that createContentView inflates. Its onShow override runs the base step
     * and then dismisses this dialog, which is how both buttons close it.
     */
    protected LanguageDialog(Context context, LanguageSelectListener listener) {
        super(context);
        footer = new LanguagePickerView(context, listener) {
            @Override
            public void onShow() {
                super.onShow();
                LanguageDialog.this.dismiss();
            }
        };
    }

    @Override
    protected View createContentView() {
        return footer.createView();
    }

    @Override
    protected int getMaxHeight() {
        // Caps the dialog at 80% of the current activity's screen height; for example, 2000 px
        // gives 1600.
        return (int) (ScreenUtils.getScreenHeight(AppContext.getInstance().getCurrentActivity().getApplicationContext()) * 0.8f);
    }

    public interface LanguageSelectListener {
        /**
         * Receives the same list object the picker edits, only on confirm and only when that list
         * is non-empty.
         */
        void onLanguagesChosen(List<Language> list);
    }

    public static class LanguagePickerView extends DialogPart {
        private final LanguageSelectListener listener;
        /**
         * Backs the horizontal strip and holds the chosen list itself, using view type 0
         * (removable chips).
         */
        private LanguageAdapter availableAdapter;
        /**
         * Backs the vertical list of all available languages, using view type 1 (rows with check
         * marks).
         */
        private LanguageAdapter selectedAdapter;
        /**
         * The one chosen list, null until createView runs. The strip's adapter keeps this same
         * list object, so adding or removing here changes what the strip shows.
         */
        private List<Language> selectedLanguages;
        private LinearLayoutManager availableLayoutManager;
        /**
         * Used by the chips in the strip. A tap removes that language and refreshes both lists, so
         * its check mark in the full list clears too.
         */
        private final LanguageAdapter.LanguageItemListener removeListener = new LanguageAdapter.LanguageItemListener() {
            @Override
            public void onItemClick(View view, Language item) {
                selectedLanguages.remove(item);
                availableAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isSelected(Language language) {
                return false;
            }
        };

        public LanguagePickerView(Context context, LanguageSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * Used by the full list. A tap adds the language if it is absent or removes it if present,
         * and isSelected drives each row's check mark.
         */
        private final LanguageAdapter.LanguageItemListener toggleListener = new LanguageAdapter.LanguageItemListener() {
            @Override
            public void onItemClick(View view, Language item) {
                if (isSelected(item)) {
                    selectedLanguages.remove(item);
                    availableAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    selectedLanguages.add(item);
                    availableAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataSetChanged();
                    // After an add, the new language is last in the chosen list, so the strip
                    // scrolls to it; with three chosen languages it scrolls to position 2.
                    availableLayoutManager.scrollToPosition(availableAdapter.getItemCount() - 1);
                }
            }

            @Override
            public boolean isSelected(Language item) {
                // Uses List.contains, so matching follows Language.equals.
                return selectedLanguages.contains(item);
            }
        };


        @Override
        public View createView() {
            // Must run before the adapters below are built, since they receive this list.
            selectedLanguages = LanguagePreferences.getSelectedLanguages();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(StringIds.dialogLanguage, null);
            ViewStyleHelper.applyStyle(contentView);
            RecyclerView availableRecycler = contentView.findViewById(IdRes.chosenLanguageList);
            availableRecycler.addItemDecoration(new SpacingDecoration(0, DensityUtils.dipToPx(context, 6.0f)));
            availableLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            availableRecycler.setLayoutManager(availableLayoutManager);
            // View type 0 makes onCreateViewHolder build LanguageHolder chips for the chosen list.
            availableAdapter = new LanguageAdapter(inflater, 0, selectedLanguages);
            // Listeners are set before setAdapter because each holder copies the adapter's
            // listener when it is created; a later setListener would not reach existing holders.
            availableAdapter.setListener(removeListener);
            availableRecycler.setAdapter(availableAdapter);
            RecyclerView selectedRecycler = contentView.findViewById(IdRes.languageList);
            selectedRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // View type 1 gives CheckedLanguageHolder rows over every available language.
            selectedAdapter = new LanguageAdapter(inflater, 1, LanguagePreferences.getAvailableLanguages());
            selectedAdapter.setListener(toggleListener);
            selectedRecycler.setAdapter(selectedAdapter);
            contentView.findViewById(IdRes.languageCancel).setOnClickListener(this);
            contentView.findViewById(IdRes.languageConfirm).setOnClickListener(this);
            return contentView;

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.languageConfirm) {
                // onShow runs first, so the host closes before the choice is saved. A null or
                // empty choice closes the host without saving or calling the listener.
                onShow();
                if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                    LanguagePreferences.saveSelectedLanguages(selectedLanguages);
                    if (listener != null) {
                        listener.onLanguagesChosen(selectedLanguages);
                    }
                }
            } else if (id == IdRes.languageCancel) {
                // Cancel only closes; nothing is passed to saveSelectedLanguages or the listener.
                onShow();
            }
        }

    }

    /**
     * Row in the full list. The whole row is clickable, and the check icon shows whether the
     * language is chosen.
     */
    public static class CheckedLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView checkView;
        private LanguageAdapter.LanguageItemListener listener;
        private Language language;

        public CheckedLanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.languageName);
            checkView = itemView.findViewById(IdRes.languageCheck);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Relies on the adapter having supplied a listener when it created this holder.
            listener.onItemClick(itemView, language);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
            // Selection is read at bind time, which is why every change calls notifyDataSetChanged
            // to rebind the rows.
            checkView.setSelected(listener.isSelected(language));
        }

        public void setListener(LanguageAdapter.LanguageItemListener listener) {
            this.listener = listener;
        }
    }

    /**
     * One adapter class serves both lists; the fixed viewType passed in decides which holder every
     * position gets.
     */
    public static class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final int viewType;
        private final List<Language> languages;
        private LanguageItemListener listener;

        public LanguageAdapter(LayoutInflater inflater, int viewType, List<Language> languages) {
            this.inflater = inflater;
            this.viewType = viewType;
            this.languages = languages;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(languages);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void setListener(LanguageItemListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder's type to match the choice made in onCreateViewHolder: 1
            // binds a CheckedLanguageHolder, and anything else binds a LanguageHolder.
            if (holder.getItemViewType() == 1) {
                ((CheckedLanguageHolder) holder).bind(languages.get(position));
            } else {
                ((LanguageHolder) holder).bind(languages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 builds a chip and every other type builds a checked row; each receives the
            // adapter's current listener.
            if (viewType == 0) {
                LanguageHolder holder = new LanguageHolder(inflater.inflate(StringIds.itemLanguageChosen, parent, false));
                holder.setListener(listener);
                return holder;
            }
            CheckedLanguageHolder holder = new CheckedLanguageHolder(inflater.inflate(StringIds.itemLanguage, parent, false));
            holder.setListener(listener);
            return holder;
        }


        /**
         * onItemClick handles a tap on a row or chip. isSelected answers whether a language is
         * currently chosen, for drawing check marks.
         */
        public interface LanguageItemListener {
            void onItemClick(View view, Language language);

            boolean isSelected(Language language);
        }
    }

    /**
     * Chip in the chosen strip; only the remove icon is clickable, not the whole item.
     */
    public static class LanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private LanguageAdapter.LanguageItemListener listener;
        private Language language;

        public LanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.languageName);
            ImageView removeView = itemView.findViewById(IdRes.languageRemove);
            removeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the item view and the bound language, so the listener removes the language
            // this chip currently shows.
            listener.onItemClick(itemView, language);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getName());
        }

        public void setListener(LanguageAdapter.LanguageItemListener listener) {
            this.listener = listener;
        }
    }
}
