/*
 * Holds four resource identifiers as fixed integer literals, which do not follow R class
 * regeneration.
 */
package app.resources;

// Android resource identifiers.
public final class ResourceIdsL
{
    public static final int resourceIdA = 2131951921;
    public static final int resourceIdB = 2131952111;
    public static final int resourceIdC = 2131952243;
    public static final int resourceIdD = 2131952450;
}
