package de.galberex.pb;

/**
 * Class representing a valid int greater equal zero.
 *
 * This class is immutable and the {@link Object#hashCode()} and {@link Object#equals(Object)} methods are implemented based on the int value.
 */
public final class PbIndex implements Comparable<PbIndex> {
    /**
     * Shared instances for the values 0 through 254; values outside this range create new objects,
     * so compare them with equals, not identity.
     */
    private static final PbIndex[] CACHE;

    static {
        CACHE = new PbIndex[255];
        for (int i = 0; i < CACHE.length; ++i) {
            CACHE[i] = new PbIndex(i);
        }
    }

    /**
     * Returns a cached or a new instance of this class.
     * @param index The index to represent, must be a int equal or greater zero.
     * @return The index object.
     */
    public static PbIndex valueOf(int index) {
        if (0 <= index && index < CACHE.length) return CACHE[index];
        return new PbIndex(index);
    }

    /**
     * The value -1 (PbIndices.NONE) maps to empty; any other negative value is passed to valueOf
     * and throws.
     */
    public static PbOptional<PbIndex> optionalValueOf(int index) {
        if (index == -1) return PbOptional.empty();
        return PbOptional.of(valueOf(index));
    }

    /**
     * An absent value or a negative value both give an empty result, and nothing is thrown.
     */
    public static PbOptional<PbIndex> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        if (!intValue.isPresent()) return PbOptional.empty();
        if (!PbIndex.isOk(intValue.get().intValue())) return PbOptional.empty();
        return PbOptional.of(PbIndex.valueOf(intValue.get().intValue()));
    }

    public static boolean isOk(int index) {
        return index >= 0;
    }

    private final int value;

    private PbIndex(int index) {
        if (!isOk(index)) throw new IllegalArgumentException("Invalid index: " + index);
        this.value = index;
    }

    public boolean isOutOfBounds(int size, boolean includeSize) {
        return PbIndices.isIndexOutOfBounds(this.value, size, includeSize);
    }

    public boolean isOutOfBounds(int size) {
        return this.isOutOfBounds(size, false);
    }

    public void checkOutOfBounds(String indexName, int size, String sizeName, boolean includeSize) {
        PbIndices.checkIndexOutOfBounds(this.value, indexName, size, sizeName, includeSize);
    }

    public void checkOutOfBounds(String indexName, int size, String sizeName) {
        this.checkOutOfBounds(indexName, size, sizeName, false);
    }

    public boolean isZero() {
        return this.value == 0;
    }

    public int intValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PbIndex)) return false;
        PbIndex other = (PbIndex) obj;
        if (this.value != other.value) return false;
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(PbIndex o) {
        return PbIntegers.compare(this.value, o.value);
    }
}
