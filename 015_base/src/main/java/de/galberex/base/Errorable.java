package de.galberex.base;

import java.util.NoSuchElementException;

/**
 * Containing either a non-null {@code T} value or the special {@code Error}
 * state, which is represented by a {@code null} value.
 * 
 * This class enables to avoid boolean types if e.g. the value {@code null}
 * should be catched in a boolean return method. {@code T} must be a reference
 * type, so primitive types have to be used in their boxed form, e.g.
 * {@code Integer}.
 * 
 * @param <T> The value's type.
 */
public final class Errorable<T> {

	/**
	 * The single shared Error instance; its null value is what marks the Error state, so every
	 * error() call returns this same object.
	 */
	private static final Errorable<Object> ERROR_INSTANCE = new Errorable<>(null);

	/**
	 * Gets the Error.
	 * 
	 * 
	 * @return The Error.
	 */
	public static <T> Errorable<T> error() {
		// The cast is sound because the instance holds no value of any type, so it can serve as
		// Errorable<T> for every T.
		@SuppressWarnings("unchecked")
		final Errorable<T> result = (Errorable<T>) ERROR_INSTANCE;
		return result;
	}

	/**
	 * Wraps the non-null value.
	 * 
	 * 
	 * @param value The non-null value to wrap.
	 * @return The wrapped value.
	 * @throws NullPointerException if {@code value} is {@code null}.
	 */
	public static <T> Errorable<T> of(final T value) {
		// Only the Error instance may hold null; rejecting null here keeps isError() meaning
		// exactly "is the Error state".
		Arguments.checkNotNull(value, "value");
		return new Errorable<>(value);
	}

	/**
	 * Wraps the {@code Optional} value into an {@code Errorable} or {@code #error()}.
	 * 
	 * 
	 * @param value The non-null optional value to wrap.
	 * @return The wrapped value.
	 * @throws NullPointerException if {@code value} is {@code null}.
	 */
	public static <T> Errorable<T> ofOptional(final Optional<T> value) {
		Arguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			// Optional never holds null, so of() cannot throw here.
			return of(value.get());
		}
		return error();
	}

	/**
	 * Gets the optional value or an empty {@code Optional} if the given
	 * {@code Errorable} is the {@code Error} state.
	 * 
	 * 
	 * @param value The value to unwrap.
	 * @return The value, if set, or an empty {@code Optional}.
	 * @throws NullPointerException if {@code value} is {@code null}.
	 */
	public static <T> Optional<T> toOptional(final Errorable<T> value) {
		Arguments.checkNotNull(value, "value");
		if (value.isError()) {
			return Optional.empty();
		}
		return Optional.of(value.get());
	}

	/**
	 * Wraps the value which may be {@code null} into an {@code Errorable} or
	 * {@code #error()}.
	 * 
	 * 
	 * @param value The value to wrap; may be {@code null}.
	 * @return The wrapped value, or {@code #error()} if {@code value} is
	 *         {@code null}.
	 */
	public static <T> Errorable<T> ofNullable(T value) {
		// A null value maps to the shared Error instance rather than a new wrapper.
		if (value != null) {
			return of(value);
		}
		return Errorable.error();
	}

	private final T value;

	private Errorable(final T value) {
		super();
		this.value = value;
	}

	/**
	 * Determines whether the wrapped value is the special {@code Error}.
	 * 
	 * 
	 * @return {@code true}, if the wrapped value is the special {@code Error}; else
	 *         {@code false}.
	 */
	public boolean isError() {
		// Null is reserved for the Error state, so this test is the whole definition of an error.
		return (value == null);
	}

	/**
	 * Returns the wrapped value.
	 * 
	 * 
	 * @return The wrapped value.
	 * @throws NoSuchElementException if {@code value} is the special {@code Error}
	 *                                value.
	 */
	public T get() {
		if (value == null) {
			throw new NoSuchElementException();
		}
		return value;
	}

	/**
	 * Returns the wrapped value, or {@code other}, if the special {@code Error}
	 * value has been set.
	 * 
	 * 
	 * @param other The value to be returned, if {@code this.value} is the special
	 *              {@code Error} value.
	 * @return The wrapped value, or alternatively given value.
	 */
	public T orElse(T other) {
		return (value != null) ? value : other;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the value is hashed, giving 31 for the Error state and 31 + value.hashCode()
		// otherwise, consistent with equals.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Errorable)) {
			return false;
		}
		final Errorable<?> other = (Errorable<?>) obj;
		// Two Error states are always equal, and an Error never equals a wrapped value.
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether {@code this.value} and {@code other.value} are the same
	 * object references.
	 * 
	 * 
	 * @param other The instance to compare with.
	 * @return {@code this.value == other.value}
	 * @throws NullPointerException if {@code other} is {@code null}.
	 */
	public boolean equalsByReference(final Errorable<?> other) {
		Arguments.checkNotNull(other, "other");
		// Compares identity, not equals(); two Error states still match because both values are
		// null.
		return (this.value == other.value);
	}

	@Override
	public String toString() {
		return "Errorable [" + ((value != null) ? "value=" + value : "error") + "]";
	}

	/**
	 * Returns the string of the wrapped object or {@code errorValue}.
	 * 
	 * 
	 * @param errorValue The string to return in case of the special {@code Error}
	 *                   value.
	 * @return The wrapped objects string value, or {@code errorValue}.
	 */
	public String toString(String errorValue) {
		// Unlike toString(), this yields the bare value string with no "Errorable [" prefix.
		return (value != null) ? value.toString() : errorValue;
	}
}
