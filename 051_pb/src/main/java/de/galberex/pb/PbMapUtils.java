/*
 * Sizes a hash map for a known entry count: capacity is entryCount / loadFactor rounded up, so 7
 * entries at the default 0.75 give 10.
 */
package de.galberex.pb;

public final class PbMapUtils
{
    public static final float HASH_MAP_LOAD_FACTORY_DEFAULT = 0.75f;

    public static int initialCapacityFromEntryCount(int entryCount)
    {
        return initialCapacityFromEntryCount(entryCount, HASH_MAP_LOAD_FACTORY_DEFAULT);
    }

    public static int initialCapacityFromEntryCount(int entryCount, float loadFactor)
    {
        return (int) Math.ceil(entryCount / loadFactor);
    }

    private PbMapUtils()
    {
    }
}
