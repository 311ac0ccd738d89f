/*
 * Stores one chosen index in the private "filter_settings" preferences under "selected_index".
 * Reads return 0 until a value is saved, and getLanguageIndex returns the same stored value.
 */
package filter;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Remembers which of the three options of the option list dialog (dialogs.OptionListDialog) is
 * chosen.
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // The preferences are looked up again on each call through the app-wide context, so
        // nothing is cached here.
        return AppContext.getInstance().getContext().getSharedPreferences("filter_settings", Context.MODE_PRIVATE);
    }

    public int getSelectedIndex() {
        return prefs().getInt("selected_index", 0);
    }

    public int getLanguageIndex() {
        return getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        prefs().edit().putInt("selected_index", index).apply();
    }
}
