/*
 * Callbacks for pager events: the start and end of a page, plus scroll offsets, selection and
 * scroll-state changes.
 */
package app.pager;

public interface PageChangeListener {
    void onPageStart();

    void onPageEnd();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
