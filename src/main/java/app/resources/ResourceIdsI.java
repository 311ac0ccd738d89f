/*
 * Aliases four view identifiers from the app's generated R.id class under this package.
 */
package app.resources;

// Android resource identifiers.
public final class ResourceIdsI
{
    /**
     * Maps to the suffixed R.id entry, so it differs from ResourceIdsJ.resourceIdA.
     */
    public static final int resourceIdA = com.prisario.browser.R.id.resourceIdA_0008;
    public static final int resourceIdB = com.prisario.browser.R.id.resourceIdB;
    public static final int resourceIdC = com.prisario.browser.R.id.resourceIdC;
    public static final int resourceIdD = com.prisario.browser.R.id.resourceIdD;
}
