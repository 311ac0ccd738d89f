/*
 * Callbacks for scroll progress, the selected page, scroll state changes and a new list of pager
 * items.
 */
package pager;

import indicator.PagerItem;

import java.util.List;

public interface PageChangeListener {
   void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
   void onPageSelected(int position);
   void onPageScrollStateChanged(int state);
   void onPagesChanged(List<PagerItem> list);
}
