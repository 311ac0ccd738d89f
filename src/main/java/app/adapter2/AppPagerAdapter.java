/*
 * Serves a list of fragments that already exist to a ViewPager, with titles falling back to each
 * fragment's class name. setPages swaps the list and notifies only when asked. getItemPosition
 * treats every page as changed, so a swap takes effect.
 */
package app.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.base2.BaseFragment;
import reflect.support.ReflectUtils;
import util.ListUtils;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> pages = new ArrayList<>();
    private final List<String> pageTitles = new ArrayList<>();

    public AppPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
        // 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible
        // page reaches the resumed state.
        super(fm, 1);
        setPages(list, false);
    }

    public void setPages(List<BaseFragment> list, boolean notice) {
        this.pages.clear();
        if (ListUtils.size(list) > 0) {
            this.pages.addAll(list);
        }
        if (notice) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return ListUtils.size(pages);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is dropped
        // and fetched again through getItem.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (ListUtils.size(pageTitles) == 0) {
            // While pageTitles is empty, the title is the fragment's simple class name.
            return pages.get(position).getClass().getSimpleName();
        }
        return pageTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public String getFragmentTag(int id, long position) {
        try {
            Method method = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", Integer.class, Long.class);
            method.setAccessible(true);
            return (String) ReflectUtils.invoke(method, FragmentPagerAdapter.class, new Object[]{id, position});
        } catch (Exception e) {
            // On any exception the tag is built directly; for example, id 7 and position 2 give
            // android:switcher:7:2.
            return "android:switcher:" + id + ":" + position;
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        // Returns the stored instance rather than creating a new fragment.
        return pages.get(position);
    }
}
