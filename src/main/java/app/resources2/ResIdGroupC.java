/*
 * Groups two integer resource identifiers as public compile-time constants.
 */
package app.resources2;

public final class ResIdGroupC
{
	public final static int firstResourceId = 2131165373;
	public final static int secondResourceId = 2131166301;
}
