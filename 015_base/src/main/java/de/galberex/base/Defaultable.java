package de.galberex.base;

import java.util.NoSuchElementException;

/**
 * Represents a value that is either set or the default. The default state is stored internally as
 * <code>null</code>, so a set value is never <code>null</code>.
 *
 * @param <T> The value type.
 */
public final class Defaultable<T> {

    /** Default instance of the <code>Defaultable</code> class. */
    private static final Defaultable<Object> DEFAULT_INSTANCE = new Defaultable<>(null);

    /**
     * Compares the references of two values.
     * <p>
     * If both values have been set, their references are compared. If both values have not been set, they are
     * considered equal. Otherwise, the values are not equal.
     * @param value1 The first value.
     * @param value2 The second value.
     * @return <code>true</code> if the references of the two values are equal, otherwise <code>false</code>.
     * @throws NullPointerException If either value1 or value2 is <code>null</code>.
     */
    public static <T> boolean equalByReference(Defaultable<T> value1, Defaultable<T> value2) {
        Arguments.checkNotNull(value1, "value1");

        Arguments.checkNotNull(value2, "value2");

        // The reference check is only a shortcut. The branches below give the same answer.
        if (value1 == value2) {
            return true;
        }

        if (value1.isDefault()) {
            if (value2.isDefault()) {
                // both have no value
                return true;
            }

            // value1 has no value, value2 has a value
            return false;
        } else if (value2.isDefault()) {
            // value1 has a value, value2 has no value
            return false;
        }

        // both have a value (to compare)
        return value1.get() == value2.get();
    }

    /**
     * Compares two values.
     * <p>
     * If both values are set, they are compared by using the <code>compareTo(...)</code> method of
     * <code>value1</code>.<br>
     * If both values are not set, they are equal.<br>
     * If <code>value1</code> is not set but <code>value2</code> is set, <code>value1</code> is less than
     * <code>value2</code>.<br>
     * If <code>value1</code> is set and <code>value2</code> is not set, <code>value1</code> is greater than
     * <code>value2</code>.
     * @param value1 The first value.
     * @param value2 The second value.
     * @return A negative integer, zero, or a positive integer as value1 is less than, equal to, or greater than
     * value2.
     * @throws NullPointerException If either value1 or value2 is <code>null</code>.
     */
    public static <T extends Comparable<T>> int compare(Defaultable<T> value1, Defaultable<T> value2) {
        Arguments.checkNotNull(value1, "value1");

        Arguments.checkNotNull(value2, "value2");

        if (!value1.isDefault()) {
            if (!value2.isDefault()) {
                // both have a value (to compare)
                return value1.get().compareTo(value2.get());
            }
            // value1 has a value, value2 has no value
            return 1;
        } else if (!value2.isDefault()) {
            // value1 has no value, value2 has a value
            return -1;
        }
        // both have no value
        return 0;
    }

    /**
     * Returns the shared default instance with no value.
     * @return The default instance.
     */
    @SuppressWarnings("unchecked")
    public static <T> Defaultable<T> getDefault() {
        // The cast is sound because the shared instance holds null and so never yields a T. Every
        // default therefore shares one object.
        return (Defaultable<T>) DEFAULT_INSTANCE;
    }

    /**
     * Returns a Defaultable handle with the specified present non-null value.
     * @param value The non-null value to be present as Defaultable handle.
     * @return A Defaultable handle with a present value.
     * @throws NullPointerException If value is null.
     */
    public static <T> Defaultable<T> of(T value) {
        Arguments.checkNotNull(value, "value");

        // A new instance is created on every call. Only defaults are shared.
        return new Defaultable<>(value);
    }

    /**
     * Returns a Defaultable handle describing the specified value, if non-null, otherwise returns the default value.
     * @param value The value to be present, or null.
     * @return A Defaultable handle with a present value if the specified value is non-null, otherwise a Defaultable
     * handle with the default value.
     */
    public static <T> Defaultable<T> ofNullable(T value) {
        if (value != null) {
            return of(value);
        }
        return getDefault();
    }

    /**
     * Returns a Defaultable handle with the value of the specified optional, or the default if it is empty.
     * @param value The optional with the value to be present.
     * @return A Defaultable handle with a present value, or the default handle.
     * @throws NullPointerException If value is null.
     */
    public static <T> Defaultable<T> ofOptional(Optional<T> value) {
        Arguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return of(value.get());
        }
        return getDefault();
    }

    /**
     * Returns a Defaultable handle with the value of the specified overwrite, or the default if it is not
     * overwritten.
     * @param value The overwrite handle with the value to be present.
     * @return A Defaultable handle with a present value, or the default handle.
     * @throws NullPointerException If value is null.
     */
    public static <T> Defaultable<T> ofOverwrite(Overwrite<T> value) {
        Arguments.checkNotNull(value, "value");

        if (value.isOverwritten()) {
            // An overwrite is assumed to hold a non-null value when it is overwritten. Otherwise
            // the call to of() throws.
            return of(value.get());
        }
        return getDefault();
    }

    private final T value;

    /**
     * Initializes a defaultable object with the specified value.
     * @param value The value, or <code>null</code> for the default.
     */
    private Defaultable(T value) {
        this.value = value;
    }

    /**
     * Determines if this Defaultable is the default, i.e. has no value set.
     * @return <code>true</code> if no value is set, otherwise <code>false</code>.
     */
    public boolean isDefault() {
        return this.value == null;
    }

    /**
     * Gets the value of this Defaultable instance if set, otherwise throws NoSuchElementException.
     * @return The non-null value described by this Defaultable.
     * @throws NoSuchElementException If no value is set.
     */
    public T get() {
        if (this.value == null) {
            throw new NoSuchElementException();
        }
        return this.value;
    }

    /**
     * Returns the value of this Defaultable instance if set, otherwise returns the given default value.
     * @param defaultValue The value to be returned if no value is set.
     * @return The value described by the Defaultable handle or the default value.
     */
    public T orDefault(T defaultValue) {
        if (this.value != null) {
            return this.value;
        } else {
            // The given defaultValue may be null, in which case null is returned.
            return defaultValue;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The markers 1231 and 1237 make the default hash differently from a set value. The
        // default always hashes to 31 + 1231 = 1262.
        result = result * prime + ((this.value == null) ? 1231 : 1237);
        if (this.value != null) {
            result = result * prime + this.value.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Defaultable)) {
            return false;
        }
        final Defaultable<?> other = (Defaultable<?>) obj;
        // Defaults are equal to each other. Set values are compared with equals() on this side's
        // value.
        if (this.value == null) {
            // this has no value
            if (other.value != null) {
                // other has a value
                return false;
            }
        } else {
            // this has a value
            if (other.value == null) {
                // other has no value
                return false;
            }

            if (!this.value.equals(other.value)) {
                // values does not equal
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if the value of this object is the same reference as the value of the other object.
     * @param other The other object.
     * @return <code>true</code> if both values are the same reference, otherwise <code>false</code>.
     * @throws NullPointerException If other is <code>null</code>.
     */
    public boolean equalsByReference(Defaultable<T> other) {
        Arguments.checkNotNull(other, "other");

        // Two defaults count as the same reference, since both hold null.
        return this.value == other.value;
    }

    @Override
    public String toString() {
        return "Defaultable [" + (this.value != null ? "value=" + this.value : "default") + "]";
    }

    /**
     * Returns a string representation of this Defaultable.
     * @param defaultValue The string that is returned if no value is set.
     * @return A string representation of this Defaultable.
     */
    public String toString(String defaultValue) {
        // The given defaultValue is returned unchanged, including null.
        return this.value != null ? this.value.toString() : defaultValue;
    }
}
