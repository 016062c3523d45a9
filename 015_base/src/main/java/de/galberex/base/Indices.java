/*
 * Static helpers that test indices and from/to ranges against a size, each in up to three forms.
 * The boolean form only reports the result. The check form throws IndexOutOfBoundsException. The
 * assert form throws AssertionError wrapping that same exception. Failure messages show the rule
 * that was broken, with each value labelled by Objects.variableToString. NONE is the sentinel -1
 * for a missing index.
 */
package de.galberex.base;

public final class Indices {
    public static final int NONE = -1;

    /**
     * Unlike the overload below, size is not validated here; a negative size makes every index out
     * of bounds.
     */
    public static boolean isIndexOutOfBounds(int index, int size) {
        return 0 > index || index >= size;
    }

    public static boolean isIndexOutOfBounds(int index, int size, boolean includeSize) {
        // A negative size is rejected before any index is tested.
        Arguments.checkGreaterOrEqual(size, "size", 0, "0");

        // Example with size 3: index 3 is out of bounds when includeSize is false but allowed when
        // true, as the position just past the last element.
        if (includeSize) {
            return 0 > index || index > size;
        } else {
            return 0 > index || index >= size;
        }
    }

    public static boolean isFromToIndicesOk(int fromIndex, int toIndex, int size) {
        // Empty ranges pass, since fromIndex may equal toIndex and toIndex may equal size. With
        // size 5, (5, 5) passes and (3, 2) fails.
        return 0 <= fromIndex && fromIndex <= toIndex && toIndex <= size;
    }

    public static void checkIndexOutOfBounds(int index, String indexName, int size, String sizeName) {
        checkIndexOutOfBounds(index, indexName, size, sizeName, false);
    }

    public static void checkIndexOutOfBounds(int index, String indexName, int size, String sizeName,
            boolean includeSize) {
        if (isIndexOutOfBounds(index, size, includeSize)) {
            throw new IndexOutOfBoundsException("Index is out of bounds: 0 <= "
                    + Objects.variableToString(index, indexName) + (includeSize ? " <= " : " < ")
                    + Objects.variableToString(size, sizeName));
        }
    }

    public static void checkFromToIndices(int fromIndex, String fromIndexName, int toIndex, String toIndexName,
            int size,
            String sizeName) {
        if (!isFromToIndicesOk(fromIndex, toIndex, size)) {
            throw new IndexOutOfBoundsException("The \"from\" index or the \"to\" index is invalid: 0 <= "
                    + Objects.variableToString(fromIndex, fromIndexName) + " <= "
                    + Objects.variableToString(toIndex, toIndexName) + " <= "
                    + Objects.variableToString(size, sizeName));
        }
    }

    public static void assertIndexOutOfBounds(int index, String indexName, int size, String sizeName) {
        assertIndexOutOfBounds(index, indexName, size, sizeName, false);
    }

    public static void assertIndexOutOfBounds(int index, String indexName, int size, String sizeName,
            boolean includeSize) {
        if (isIndexOutOfBounds(index, size, includeSize)) {
            // Uses the same test as checkIndexOutOfBounds, but reports failure as an
            // AssertionError whose cause is the IndexOutOfBoundsException.
            throw new AssertionError(new IndexOutOfBoundsException("Index is out of bounds: 0 <= "
                    + Objects.variableToString(index, indexName) + (includeSize ? " <= " : " < ")
                    + Objects.variableToString(size, sizeName)));
        }
    }

    private Indices() {
        // nothing to do
    }
}
