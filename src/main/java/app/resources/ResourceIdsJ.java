/*
 * Exposes the unsuffixed R.id.resourceIdA identifier as a constant in this package.
 */
package app.resources;

// Android resource identifier.
public final class ResourceIdsJ
{
    public static final int resourceIdA = com.prisario.browser.R.id.resourceIdA;
}
