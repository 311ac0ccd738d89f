/*
 * Reads and clears an old home-page list kept in SharedPreferences as parallel indexed keys: one
 * size key per list plus one value key per index, such as a name prefix followed by 0, 1, 2.
 * loadHomePages rebuilds HomePageItem objects by pairing the title, URL and open-count lists by
 * index. clearLegacyHomePages queues removal of every indexed value. Both get the preferences from
 * the AppPreferences singleton.
 */
package app.browser.storage;

import android.content.SharedPreferences;

import com.prisario.browser.entity.HomePageItem;

import app.browser.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版首页数据在 SharedPreferences 中的读取与清理
 */
class HomePageManager {
    /**
     * Values live under these prefixes with the index appended, e.g. HomePagePathlistValue0, and
     * each matching size key holds how many indices were written.
     */
    private static final String PREF_HOME_PAGE_NAME_LIST = "HomePageNamelistValue";
    private static final String PREF_HOME_PAGE_PATH_LIST = "HomePagePathlistValue";
    private static final String PREF_HOME_PAGE_ICON_LIST = "HomePageIconlistValue";
    private static final String PREF_HOME_PAGE_NAME_COUNTER_LIST = "HomePageNameCounterValue";
    private static final String PREF_HOME_PAGE_NAME_LIST_SIZE = "HomePageNameListSize";
    private static final String PREF_HOME_PAGE_PATH_LIST_SIZE = "HomePagePathListSize";
    private static final String PREF_HOME_PAGE_ICON_LIST_SIZE = "HomePageIconListSize";
    private static final String PREF_HOME_PAGE_NAME_COUNTER_LIST_SIZE = "HomePageNameCounterSize";


    /**
     * 清除SharedPreferences中旧版的首页列表数据（标题、地址、图标、打开次数）。
     */
    public static void clearLegacyHomePages() {
        // 清除SharedPreferences中的"首页预设列表"信息
        SharedPreferences pref = AppPreferences.getInstance().getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // All removals go into one editor and are written by apply. Only the indexed value keys
        // are queued; the four size keys are read but left in place.
        int size = pref.getInt(PREF_HOME_PAGE_NAME_LIST_SIZE, 0);
        for (int i = 0; i < size; ++i) {
            editor.remove(PREF_HOME_PAGE_NAME_LIST + i);
        }

        size = pref.getInt(PREF_HOME_PAGE_PATH_LIST_SIZE, 0);
        for (int i = 0; i < size; ++i) {
            editor.remove(PREF_HOME_PAGE_PATH_LIST + i);
        }

        size = pref.getInt(PREF_HOME_PAGE_ICON_LIST_SIZE, 0);
        for (int i = 0; i < size; ++i) {
            editor.remove(PREF_HOME_PAGE_ICON_LIST + i);
        }

        size = pref.getInt(PREF_HOME_PAGE_NAME_COUNTER_LIST_SIZE, 0);
        for (int i = 0; i < size; ++i) {
            editor.remove(PREF_HOME_PAGE_NAME_COUNTER_LIST + i);
        }
        editor.apply();
    }

    /**
     * 从老版本读取首页列表：
     * <ol>
     *   <li>读 SP {@code HomePageNameListSize / NamelistValue}（标题）；</li>
     *   <li>{@code PathListSize / PathlistValue}（URL，跳过 null/"null"）；</li>
     *   <li>{@code NameCounterSize / NameCounterValue}（打开次数）。</li>
     * </ol>
     * 没有旧数据时返回 {@code null}。
     */
    static List<HomePageItem> loadHomePages() {
        SharedPreferences pref = AppPreferences.getInstance().getPreferences();
        // The name-list size key decides whether old data exists at all. Without it the caller
        // gets null, which is not the same as an empty list of unusable entries.
        if (!pref.contains(PREF_HOME_PAGE_NAME_LIST_SIZE)) {
            return null;
        }
        List<String> homePageNameList = readNames(pref);
        List<String> homePagePathList = readPaths(pref);
        List<Integer> nameCounterList = readNameCounters(pref);

        // Titles and URLs are paired up to the shorter list, so with 3 names and 2 paths only
        // indices 0 and 1 are considered.
        int size = Math.min(homePageNameList.size(), homePagePathList.size());
        List<HomePageItem> result = new ArrayList<>(size);
        // 跳过没有地址的条目
        for (int i = 0; i < size; ++i) {
            String url = homePagePathList.get(i);
            // The literal string "null" counts as a missing URL, so such entries are dropped and
            // the result can be empty.
            if (url == null || "null".equals(url)) {
                continue;
            }
            HomePageItem homePageItem = new HomePageItem();
            homePageItem.setTitle(homePageNameList.get(i));
            homePageItem.setUrl(homePagePathList.get(i));
            // Counters are optional. With 1 counter and 2 items, the second item keeps
            // HomePageItem's default count.
            if (i < nameCounterList.size()) {
                homePageItem.setCount(nameCounterList.get(i));
            }
            result.add(homePageItem);
        }
        return result;
    }

    private static List<Integer> readNameCounters(final SharedPreferences pref) {
        int size = pref.getInt(PREF_HOME_PAGE_NAME_COUNTER_LIST_SIZE, 0);
        List<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            // A missing counter key reads as 0, while a missing name or path key in the readers
            // below reads as null.
            list.add(pref.getInt(PREF_HOME_PAGE_NAME_COUNTER_LIST + i, 0));
        }
        return list;
    }

    private static List<String> readNames(final SharedPreferences pref) {
        int size = pref.getInt(PREF_HOME_PAGE_NAME_LIST_SIZE, 0);
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            list.add(pref.getString(PREF_HOME_PAGE_NAME_LIST + i, null));
        }
        return list;
    }

    private static List<String> readPaths(final SharedPreferences pref) {
        int size = pref.getInt(PREF_HOME_PAGE_PATH_LIST_SIZE, 0);
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            list.add(pref.getString(PREF_HOME_PAGE_PATH_LIST + i, null));
        }
        return list;
    }
}
