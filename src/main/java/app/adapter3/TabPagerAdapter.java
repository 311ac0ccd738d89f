/*
 * Backs a ViewPager with a list of fragments and optional page titles, both copied into lists the
 * adapter owns. Passing 1 to the FragmentPagerAdapter constructor selects the behaviour where only
 * the current page is resumed. getItemPosition always answers POSITION_NONE. So after setFragments
 * or setTitles with updatePages true, the pager treats every page as changed and instantiates them
 * again.
 */
package app.adapter3;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import reflect.support.ReflectUtils;
import util.ListUtils;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Copies are kept, so later changes to the caller's lists reach the pager only through the
     * setters.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, 1);
        setFragments(fragments, false);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, 1);
        setFragments(fragments, false);
        setTitles(titles, false);
    }

    public void setTitles(List<String> titles, boolean updatePages) {
        this.titles.clear();
        if (ListUtils.size(titles) > 0) {
            this.titles.addAll(titles);
        }

        if (updatePages) notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return ListUtils.size(fragments);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, which makes notifyDataSetChanged drop and re-create every page
        // instead of keeping existing ones.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles the fragment's class simple name is used; otherwise titles needs an entry
        // for every page.
        if (ListUtils.size(titles) == 0) return fragments.get(position).getClass().getSimpleName();
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public String fragmentNameOf(int viewId, long id) {
        try {
            // Looks up makeFragmentName by reflection. On any exception it builds the same tag
            // format itself, so viewId 5 and id 2 give android:switcher:5:2.
            Method m = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", Integer.class, Long.class);
            m.setAccessible(true);
            return (String) ReflectUtils.invoke(m, FragmentPagerAdapter.class, new Object[]{viewId, id});
        } catch (Exception e) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    public void setFragments(List<Fragment> fragments, boolean updatePages) {
        // Clears before copying, so null or empty input leaves the pager with no pages.
        this.fragments.clear();
        if (ListUtils.size(fragments) > 0) {
            this.fragments.addAll(fragments);
        }

        if (updatePages) notifyDataSetChanged();
    }
}
