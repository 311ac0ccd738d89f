/*
 * Holds a pair of integer resource identifiers as public compile-time constants.
 */
package app.resources2;

public final class ResIdGroupG
{
	public final static int firstResourceId = 2131886327;
	public final static int secondResourceId = 2131887876;
}
