/*
 * Keeps a CustomTabLayout and a ViewPager2 in step. attach hooks the adapter so that a data-set
 * change rebuilds the tabs, hooks page changes so the tab of the shown page is selected, and then
 * builds the first set of tabs. Each tab is inflated from the provider's layout, bound by the
 * provider, and jumps the pager to its page when tapped.
 */
package com.lfj.common.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Written from its callers: keeps a CustomTabLayout in step with a ViewPager2: one tab per page
 * (inflated and bound by the provider), a tapped tab shows its page, the current page's tab is
 * selected.
 */
public class TabPagerMediator {
    private final CustomTabLayout tabLayout;
    private final ViewPager2 viewPager;
    private final TabViewProvider provider;

    public interface TabViewProvider {
        int getTabLayoutId();

        void onBindTab(View tabView, int position);
    }

    public TabPagerMediator(CustomTabLayout tabLayout, ViewPager2 viewPager, TabViewProvider provider) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.provider = provider;
    }

    /**
     * The pager must already have its adapter. Only onChanged is overridden, so only
     * notifyDataSetChanged rebuilds the tabs; the item-range notifications do nothing here.
     */
    public void attach() {
        viewPager.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                populateTabs();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        tabLayout.removeAllTabs();
        int count = viewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = LayoutInflater.from(tabLayout.getContext()).inflate(provider.getTabLayoutId(), tabLayout, false);
            provider.onBindTab(tab, position);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the page without the slide, and the page callback then selects the
                    // tab.
                    viewPager.setCurrentItem(position, false);
                }
            });
            tabLayout.addTab(tab);
        }
        // Freshly inflated tabs start unselected, so the current page's tab is marked again.
        tabLayout.selectTab(viewPager.getCurrentItem());
    }
}
