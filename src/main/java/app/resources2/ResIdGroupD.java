/*
 * Groups three integer resource identifiers as public compile-time constants.
 */
package app.resources2;

public final class ResIdGroupD
{
	public final static int firstResourceId = 2131230950;
	public final static int secondResourceId = 2131231081;
	public final static int thirdResourceId = 2131232277;
}
