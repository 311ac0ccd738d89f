/*
 * An indicator listener that also reports its content's four edges.
 */
package pager;

public interface InsetIndicatorListener extends IndicatorListener {
   int getContentLeft();
   int getContentTop();
   int getContentRight();
   int getContentBottom();
}
