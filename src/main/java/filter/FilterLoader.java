package filter;

import com.prisario.browser.R;

/**
 * Names of the options of the option list dialog, by index.
 */
public class FilterLoader {
    public static final int[] NAMES = {R.string.filter_option_first, R.string.filter_option_second, R.string.filter_option_third};
    /** The same labels as SettingActivity's language row shows them. */
    public static final int[] languageNames = NAMES;
}
