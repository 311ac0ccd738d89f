/*
 * Holds one integer resource identifier as a public compile-time constant.
 */
package app.resources2;

public final class ResIdGroupA
{
	public final static int resourceId = 2130968736;
}
