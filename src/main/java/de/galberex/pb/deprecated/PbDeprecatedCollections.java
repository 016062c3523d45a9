package de.galberex.pb.deprecated;

import de.galberex.pb.PbArguments;

import java.util.Collection;

public final class PbDeprecatedCollections {
    /**
     * Throws an exception if the collection is null or contains a null element.
     *
     * @param collection
     * @param collectionName
     */
    public static void checkArgContainsNull(Collection<?> collection, String collectionName) {
        // The exception names the argument "collection", not collectionName.
        PbArguments.checkNotNull(collection, "collection");
        // Some collections throw NullPointerException from contains(null) instead of returning
        // false.
        boolean containsNull;
        try {
            containsNull = collection.contains(null);
        } catch (NullPointerException e) {
            containsNull = false;
        }
        if (containsNull) {
            throw new IllegalArgumentException("Collection contains null: " + collectionName);
        }
    }
}
