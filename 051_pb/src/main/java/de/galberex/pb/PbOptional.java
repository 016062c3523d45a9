/*
 * Holds an optional value in which null marks absence. Every empty optional is one shared
 * instance, and of rejects null, so a present value is always non-null. Besides value equality
 * through equals and hashCode, it offers comparisons by reference identity and an ordering in
 * which empty sorts before any present value.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

public final class PbOptional<T> {

    /**
     * The single shared empty optional; empty() hands it out under any type parameter.
     */
    private static final PbOptional<Object> EMPTY_INSTANCE = new PbOptional<Object>(null);

    /**
     * Compares the wrapped values by identity, not equals. Two empties match, and an empty never
     * matches a present one. Two optionals wrapping distinct but equal strings give false.
     */
    public static boolean equalByReference(PbOptional<?> value1, PbOptional<?> value2) {
        PbArguments.checkNotNull(value1, "value1");
        PbArguments.checkNotNull(value2, "value2");
        if (value1 == value2) {
            return true;
        }
        if (value1.isPresent()) {
            if (value2.isPresent()) {
                return value1.get() == value2.get();
            }
            return false;
        }
        if (value2.isPresent()) {
            return false;
        }
        return true;
    }

    /**
     * Empty ranks below present: compare(empty, of(x)) is -1 and compare(of(x), empty) is 1. Two
     * empties give 0, and otherwise the values' natural ordering decides.
     */
    public static <T extends Comparable<T>> int compare(
            PbOptional<? extends T> value1, PbOptional<? extends T> value2) {
        PbArguments.checkNotNull(value1, "value1");
        PbArguments.checkNotNull(value2, "value2");
        if (value1.isPresent()) {
            if (value2.isPresent()) {
                return value1.get().compareTo(value2.get());
            }
            return 1;
        }
        if (value2.isPresent()) {
            return -1;
        }
        return 0;
    }

    public static <T> PbOptional<T> empty() {
        // The unchecked cast cannot conflict with T, because the shared instance holds no value.
        @SuppressWarnings("unchecked")
        PbOptional<T> result = (PbOptional<T>) EMPTY_INSTANCE;
        return result;
    }

    public static <T> PbOptional<T> of(T value) {
        PbArguments.checkNotNull(value, "value");
        return new PbOptional<T>(value);
    }

    public static <T> PbOptional<T> ofNullable(T value) {
        // Null goes to the shared empty instance; anything else goes through of.
        return value != null ? of(value) : empty();
    }

    private final T value;

    private PbOptional(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when empty, so callers test isPresent first or use orElse.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    public T orElse(T other) {
        if (value != null) {
            return value;
        }
        return other;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // An empty optional hashes to 31, and a present one to 31 plus its value's hash.
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbOptional)) {
            return false;
        }
        PbOptional<?> other = (PbOptional<?>) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    public boolean equalsByReference(PbOptional<?> other) {
        PbArguments.checkNotNull(other, "other");
        // Compares the wrapped references directly, so two empties (both null) are equal here too.
        return value == other.value;
    }

    @Override
    public String toString() {
        return "Optional "
                + "[" + (value != null ? "value=" + value : "empty") + "]";
    }

    /**
     * Returns the value's own toString, or emptyValue when empty, without the "Optional [...]"
     * wrapper that toString() adds.
     */
    public String toString(String emptyValue) {
        return value != null ? value.toString() : emptyValue;
    }
}
