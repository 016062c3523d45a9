/*
 * Static helpers for index checks: predicates that test an index or a from/to range against a
 * size, check methods that throw IndexOutOfBoundsException with the named values in the message,
 * and assert methods that throw an AssertionError wrapping that same exception. NONE is the -1
 * result used for a missing element.
 */
package de.galberex.pb;

public final class PbIndices {
    public static final int NONE = -1;

    /**
     * Does not validate size; a negative size makes every index out of bounds.
     */
    public static boolean isIndexOutOfBounds(int index, int size) {
        return 0 > index || index >= size;
    }

    /**
     * includeSize also accepts index == size, as for an insertion point. Example: with size 3,
     * indices 0 to 2 pass without it and 0 to 3 with it.
     */
    public static boolean isIndexOutOfBounds(int index, int size, boolean includeSize) {
        PbArguments.checkGreaterOrEqual(size, "size", 0, "0");
        if (includeSize) return 0 > index || index > size;
        return 0 > index || index >= size;
    }

    /**
     * from == to is accepted, describing an empty range, and to may equal size.
     */
    public static boolean isFromToIndicesOk(int fromIndex, int toIndex, int size) {
        return 0 <= fromIndex && fromIndex <= toIndex && toIndex <= size;
    }

    public static void checkIndexOutOfBounds(int index, String indexName, int size, String sizeName) {
        PbIndices.checkIndexOutOfBounds(index, indexName, size, sizeName, false);
    }

    public static void checkIndexOutOfBounds(int index, String indexName, int size, String sizeName, boolean includeSize) {
        if (PbIndices.isIndexOutOfBounds(index, size, includeSize)) throw new IndexOutOfBoundsException("Index is out of bounds: 0 <= " + PbObjects.variableToString(index, indexName) + (includeSize ? " <= " : " < ")
                + PbObjects.variableToString(size, sizeName));
    }

    public static void checkFromToIndices(int fromIndex, String fromIndexName, int toIndex, String toIndexName, int size, String sizeName) {
        if (!PbIndices.isFromToIndicesOk(fromIndex, toIndex, size)) throw new IndexOutOfBoundsException("The \"from\" index or the \"to\" index is invalid: 0 <= "
                + PbObjects.variableToString(fromIndex, fromIndexName) + " <= " + PbObjects.variableToString(toIndex, toIndexName) + " <= "
                + PbObjects.variableToString(size, sizeName));
    }

    /**
     * An error is thrown if the index is out of bounds compared to the given size.
     */
    public static void assertIndexOutOfBounds(int index, String indexName, int size, String sizeName) {
        PbIndices.assertIndexOutOfBounds(index, indexName, size, sizeName, false);
    }

    /**
     * An error is thrown if the index is out of bounds compared to the given size.
     */
    public static void assertIndexOutOfBounds(int index, String indexName, int size, String sizeName, boolean includeSize) {
        // Wrapping in AssertionError means callers catching IndexOutOfBoundsException do not catch
        // this.
        if (PbIndices.isIndexOutOfBounds(index, size, includeSize)) throw new AssertionError(new IndexOutOfBoundsException("Index is out of bounds: 0 <= " + PbObjects.variableToString(index, indexName)
                + (includeSize ? " <= " : " < ") + PbObjects.variableToString(size, sizeName)));
    }

    /**
     * No instances; all members are static.
     */
    private PbIndices() {
    }
}
