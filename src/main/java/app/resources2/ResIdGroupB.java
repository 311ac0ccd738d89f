/*
 * Exposes a single integer resource identifier as a public static constant.
 */
package app.resources2;

public final class ResIdGroupB
{
	public final static int resourceId = 2131099782;
}
