package app.resources;

// Android resource identifier.
public final class ResourceIdsJ
{
    /**
     * This one constant must match its resource table entry exactly. Every caller inlines it, so a
     * change here requires recompiling those callers.
     */
    public static final int resourceIdA = 2131755010;
}
