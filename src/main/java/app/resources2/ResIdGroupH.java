/*
 * Keeps one integer resource identifier available as a public static constant.
 */
package app.resources2;

public final class ResIdGroupH
{
	public final static int resourceId = 2131952321;
}
