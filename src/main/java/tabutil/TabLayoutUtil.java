package tabutil;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutUtil {

    /**
     * Re-selects the current tab so its indicator and colours are laid out again.
     */
    public static void refresh(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(Math.max(0, tabLayout.getSelectedTabPosition()));
        if (tab != null) {
            tabLayout.selectTab(tab);
        }
        tabLayout.requestLayout();
    }
}
