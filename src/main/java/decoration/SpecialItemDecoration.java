package decoration;

/**
 * An item decoration that adds space along the scroll axis which the fast scroller must count:
 * its total height and the part above the first item.
 */
public interface SpecialItemDecoration {
    int getDecorationHeight();

    int getDecorationTop();
}
