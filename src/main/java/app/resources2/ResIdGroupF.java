/*
 * Groups two integer resource identifiers as public static final constants.
 */
package app.resources2;

public final class ResIdGroupF
{
	public final static int firstResourceId = 2131559122;
	public final static int secondResourceId = 2131559193;
}
