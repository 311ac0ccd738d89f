package indicator;

/** One page of a tab indicator. */
public class PagerItem {

}
