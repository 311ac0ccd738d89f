/*
 * Supplies a list of BaseFragment pages and their titles to a FragmentPagerAdapter. The adapter
 * keeps its own lists: each setter clears one and copies the new entries in, and notifies the
 * pager only when asked to. The constructor fills both lists without notifying. getItemPosition
 * makes the pager rebuild its pages on every change. fragmentTag rebuilds the tag under which the
 * pager stores a page fragment.
 */
package app.equalizer;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisario.music.activity.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import reflect.support.ReflectUtils;

import util.ListUtils;

public class PageAdapter extends FragmentPagerAdapter {
    /**
     * Caller changes to the passed list do not show here until setFragments is called again.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles =  new ArrayList<>();

    public PageAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles) {
        super(fragmentManager,1);
        setFragments(fragments,false);
        setTitles(titles,false);
    }

    public void setFragments(List<BaseFragment> newFragments, boolean update) {
        // Clearing first means a null or empty list leaves no pages.
        fragments.clear();
        if (ListUtils.getSize(newFragments) > 0)
            fragments.addAll(newFragments);
        if (update)
            notifyDataSetChanged();
    }

    public void setTitles(List<String> newTitles, boolean update) {
        titles.clear();
        if (ListUtils.getSize(newTitles) > 0)
            titles.addAll(newTitles);
        if (update)
            notifyDataSetChanged();

    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int index, Object object) {
        super.destroyItem(viewGroup, index, object);
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(fragments);
    }

    // Always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        // With no titles, the fragment's simple class name is used; otherwise titles needs at
        // least as many entries as fragments, or get throws.
        if (ListUtils.getSize(titles) == 0)
            return fragments.get(index).getClass().getSimpleName();
        return titles.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    // Falls back to the pager's tag format when the reflective call fails
    public String fragmentTag(int paramInt, long paramLong) {
        try {
            // Looks up FragmentPagerAdapter's private makeFragmentName method, makes it accessible
            // and calls it with the class as the receiver. On any failure, the built string for
            // paramInt 3 and paramLong 0 is "android:switcher:3:0".
            @SuppressLint("PrivateApi") Method mMethodMake = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", new Class[]{int.class, long.class});
            mMethodMake.setAccessible(true);
            return (String) ReflectUtils.invoke(mMethodMake, FragmentPagerAdapter.class, new Object[]{Integer.valueOf(paramInt), Long.valueOf(paramLong)});
        } catch (Exception mException) {
            return "android:switcher:" + paramInt + ":" + paramLong;
        }
    }

    @Override
    public BaseFragment getItem(int pos) {
        // Returns the stored instance, so the pager gets the same fragment object each time it
        // asks for this position.
        return fragments.get(pos);
    }
}
