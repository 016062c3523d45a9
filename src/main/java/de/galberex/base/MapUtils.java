/*
 * Computes the initial hash map capacity needed to hold a given number of entries without passing
 * the load factor.
 */
package de.galberex.base;

public final class MapUtils {

    public static final float HASH_MAP_LOAD_FACTORY_DEFAULT = 0.75f;

    public static int initialCapacityFromEntryCount(int entryCount) {
        return initialCapacityFromEntryCount(entryCount,
                HASH_MAP_LOAD_FACTORY_DEFAULT);
    }

    public static int initialCapacityFromEntryCount(int entryCount,
            float loadFactor) {
        // Divides and rounds up: 10 entries at 0.75 give ceil(13.33) = 14.
        return (int) Math.ceil(entryCount / loadFactor);
    }

    private MapUtils() {
        // Empty on purpose.
    }
}
