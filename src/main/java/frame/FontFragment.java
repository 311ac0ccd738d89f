/*
 * Shows the available fonts as tabs with one page per font group. The ViewPager2 pages come from
 * FontGroupAdapter, and TabMediator labels each tab through configureTab with the name of the
 * group at the same position. Font groups load asynchronously through ResourceManager.loadFonts,
 * and the result arrives in onFontsLoaded. If the device language has a matching group,
 * applyFontGroups moves it to the second slot before handing the list to the adapter. Fonts are
 * released through ResourceManager when the view is destroyed.
 */
package frame;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FontGroupAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.entity.FontEntityGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import base.BaseFragment;
import app.res.IdRes;
import app.res.LayoutIds;
import resource.ResourceManager;
import result.DataResult;
import tab.TabMediator;
import util.ListUtils;
import util.Logger;

public class FontFragment extends BaseFragment {
    private FontGroupAdapter fontAdapter;

    /**
     * Maps a language key to the group name that should be promoted. The key is a two-letter
     * language code, or "zh_TW" for traditional Chinese locales. A new map is built on every call.
     */
    private Map<String, String> getLanguageNames() {
        Map<String, String> map = new HashMap<>();
        map.put("ru", "Русский");
        map.put("hi", "हिन्दी");
        map.put("ko", "한국어");
        map.put("fa", "فارسی");
        map.put("ar", "لغة عربية");
        map.put("ja", "日本語");
        map.put("fr", "Français");
        map.put("es", "Español");
        map.put("pt", "Português");
        map.put("zh", "简体中文");
        map.put("zh_TW", "繁体中文");
        return map;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_font;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        TabLayout tabLayout = rootView.findViewById(IdRes.tab_layout);
        ViewPager2 viewPager2 = rootView.findViewById(IdRes.view_pager);
        // The adapter must exist before the mediator is attached, because configureTab reads group
        // names from it.
        fontAdapter = new FontGroupAdapter((com.prisario.photoeditor.base.BaseActivity) activity);
        viewPager2.setAdapter(fontAdapter);
        new TabMediator(tabLayout, viewPager2, this::configureTab).attach();
        // The groups arrive later in onFontsLoaded, so until then the adapter has no groups set.
        ResourceManager.loadFonts(false, this::onFontsLoaded);
    }

    @Override
    public void onDestroyView() {
        // Releases the fonts obtained through loadFonts before the base class tears the view down.
        ResourceManager.releaseFonts();
        super.onDestroyView();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        View customView = LayoutInflater.from(activity).inflate(LayoutIds.item_shop_tab, tab.view, false);
        TextView textView = customView.findViewById(IdRes.title);
        // The tab title comes from the group at the same position as the page, so the tabs match
        // the pages as long as both use the list given to setGroups.
        textView.setText(fontAdapter.getGroup(position).getName());
        tab.setCustomView(customView);
    }

    private void onFontsLoaded(DataResult dataResult) {
        // Only code 1 counts as success; any other code leaves the adapter unchanged.
        if (dataResult.getCode() != 1) {
            return;
        }
        applyFontGroups((List) dataResult.getData());
    }

    private void applyFontGroups(List<FontEntityGroup> fontGroups) {
        // Reordering only happens when there are more than two groups; shorter lists are shown as
        // delivered.
        if (fontGroups.size() > 2) {
            String locale = Locale.getDefault().toString();
            // For example, "zh_HK" and "zh_TW" both give "zh_TW", "fr_FR" gives "fr", and "zh_CN"
            // gives "zh".
            String language = (locale.equals("zh_TW") || locale.equals("zh_HK")) ? "zh_TW" : locale.substring(0, 2);
            if (Logger.DEBUG) {
                Log.e("ShopTextFragment", "onFontsGroupReady locale:" + locale + " language:" + language);
            }
            String languageName = getLanguageNames().get(language);
            if (languageName != null) {
                // 将当前语言的字体组移到第二位
                int index = ListUtils.findIndex(fontGroups, group -> languageName.equals(group.getName()));
                // Example: in a French locale, [A, B, C, Français] has the match at index 3.
                // Removing it and inserting it at 1 gives [A, Français, B, C]. A match at index 0
                // becomes [B, Français, C]. A missing match (-1), or one already at index 1,
                // leaves the list alone.
                if (index != -1 && index != 1) {
                    fontGroups.add(1, fontGroups.remove(index));
                }
            }
        }
        // The list was reordered in place, so the adapter receives the same list object.
        fontAdapter.setGroups(fontGroups);
    }
}
