package app.resources;

// Android resource identifiers.
public final class ResourceIdsI
{
    /**
     * Copy these values only from the resource table, because callers inline them. The first three
     * are consecutive and the fourth skips two numbers. Those skipped numbers belong to other
     * entries.
     */
    public static final int resourceIdA = 2131623944;
    public static final int resourceIdB = 2131623945;
    public static final int resourceIdC = 2131623946;
    public static final int resourceIdD = 2131623949;
}
