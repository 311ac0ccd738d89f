/*
 * Pager adapter that serves a fixed list of panels by index, with optional per-page titles. A null
 * panel list yields zero pages, and a null title list makes every page title null. Titles, when
 * given, are indexed like the panels, so the title list needs at least as many entries as there
 * are panels.
 */
package app.adapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import base.BasePagerAdapter;
import base.BasePanel;

public class MirrorPagerAdapter extends BasePagerAdapter {

    private AppCompatActivity activity;
    private List<BasePanel> fragments;
    private List<String> titles;

    public MirrorPagerAdapter(AppCompatActivity activity, List<BasePanel> fragments) {
        this(activity, fragments, null);
    }

    public MirrorPagerAdapter(AppCompatActivity activity, List<BasePanel> fragments, List<String> titles) {
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return null;
        }
        return titles.get(position);
    }

    @Override
    public BasePanel getItem(int position) {
        return fragments.get(position);
    }

}
