/*
 * Callbacks an indicator receives as a pager scrolls, settles, selects or resets a position.
 */
package pager;

public interface IndicatorListener {
   void onIndicatorScrolled(int parent, int position, float offset, boolean initial);
   void onIndicatorSettled(int parent, int position, float offset, boolean initial);
   void onIndicatorSelected(int parent, int position);
   void onIndicatorReset(int parent, int position);
}
