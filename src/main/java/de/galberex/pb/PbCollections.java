package de.galberex.pb;

import java.util.Collection;

/**
 * Helper methods for dealing with collections and iterables.
 */
public final class PbCollections {

    /**
     * Ensure, the collection doesn't contain any {@code null}.
     * 
     * @param collection
     *            the collection to be checked.
     * @param collectionName
     *            the name of the collection to be used in the exception
     *            message.
     * @throws PbNullArgumentException
     *             {@code collection} or {@code collectionName} is
     *             {@code null}.
     * @throws IllegalArgumentException
     *             {@code collection} contains {@code null}.
     */
    public static void checkContainsNoNull(Collection<?> collection, String collectionName) {
        PbArguments.checkNotNull(collection, "collection");
        PbArguments.checkNotNull(collectionName, "collectionName");
        // Each element is checked for null, and the first null found throws with the given name in
        // the message.
        for (Object element : collection) {
            if (element == null) {
                throw new IllegalArgumentException(collectionName + " contains null element.");
            }
        }
    }

    /**
     * Build a {@code String} containing all elements of the collection
     * separated by the specified delimiter.
     * 
     * @param iterable
     *            the iterable to read the elements from.
     * @param delimiter
     *            the delimiter to be inserted between the elements.
     * @return a {@code String} containing all elements of the collection
     *         separated by the specified delimiter.
     * @throws PbNullArgumentException
     *             {@code iterable} or {@code delimiter} is {@code null}.
     */
    public static String toString(Iterable<?> iterable, String delimiter) {
        PbArguments.checkNotNull(iterable, "iterable");
        PbArguments.checkNotNull(delimiter, "delimiter");
        StringBuilder sb = new StringBuilder();
        boolean appendDelimiter = false;
        for (Object object : iterable) {
            // The delimiter goes only between elements, so an empty iterable gives "" and one
            // element gives just that element. Each element is appended with StringBuilder.append,
            // so a null element appears as "null".
            if (appendDelimiter) {
                sb.append(delimiter);
            }
            sb.append(object);
            appendDelimiter = true;
        }
        return sb.toString();
    }

    /**
     * Non-instantiability assertion.
     */
    private PbCollections() {
        // no instances
    }
}
