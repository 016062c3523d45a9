/*
 * Wraps an int index that must not be negative; the constructor throws IllegalArgumentException
 * otherwise. valueOf shares one instance for each value from 0 to 254 and creates new ones beyond
 * that. optionalValueOf maps the Indices.NONE sentinel to an empty Optional. fromInt gives empty
 * for an absent or negative value. The bounds methods pass the wrapped value to Indices.
 */
package de.galberex.base;

public final class Index
implements Comparable<Index> {

    /**
     * Slot i holds the instance for index i, covering 0 through 254.
     */
    private static final Index[] CACHE = new Index[255];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new Index(i);
        }
    }

    public static Index valueOf(int index) {
        if (0 <= index && index < CACHE.length) {
            return CACHE[index];
        } else {
            return new Index(index);
        }
    }

    /**
     * Only Indices.NONE (-1) becomes empty. Any other negative value, such as -2, goes on to
     * valueOf, where the constructor throws.
     */
    public static Optional<Index> optionalValueOf(int index) {
        if (index == Indices.NONE) {
            return Optional.empty();
        } else {
            return Optional.of(valueOf(index));
        }
    }

    public static Optional<Index> fromInt(Optional<Integer> intValue) {
        Arguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return Optional.empty();
        } else if (!Index.isOk(intValue.get())) {
            // A negative value yields empty here instead of throwing, unlike optionalValueOf.
            return Optional.empty();
        } else {
            return Optional.of(valueOf(intValue.get()));
        }
    }

    public static boolean isOk(int index) {
        return index >= 0;
    }

    private final int value;

    private Index(int index) {
        if (!isOk(index)) {
            throw new IllegalArgumentException("Invalid index: " + index);
        }

        value = index;
    }

    /**
     * With includeSize true, value == size also counts as in bounds: for size 3, index 3 passes
     * only then.
     */
    public boolean isOutOfBounds(int size, boolean includeSize) {
        return Indices.isIndexOutOfBounds(value, size, includeSize);
    }

    public boolean isOutOfBounds(int size) {
        return isOutOfBounds(size, false);
    }

    public void checkOutOfBounds(String indexName, int size, String sizeName, boolean includeSize) {
        Indices.checkIndexOutOfBounds(value, indexName, size, sizeName, includeSize);
    }

    public void checkOutOfBounds(String indexName, int size, String sizeName) {
        checkOutOfBounds(indexName, size, sizeName, false);
    }

    public boolean isZero() {
        return value == 0;
    }

    public int intValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The value itself is the hash, consistent with equals comparing only value.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Index)) {
            return false;
        }

        Index other = (Index) obj;
        if (value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public int compareTo(Index o) {
        return Integers.compare(value, o.value);
    }
}
