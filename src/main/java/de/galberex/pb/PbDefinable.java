package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * Represents a value which can be either defined or undefined.
 * <p>
 * As opposed to an {@link PbOptional} an {@link PbDefinable} offers an additional
 * state, undefined, which has a different meaning than an empty {@link PbOptional}.
 * 
 * <p>
 * If a value is undefined, this value has not been set or retrieved with a specific
 * value whereas an instance of {@link PbOptional} dedicates the value as empty.
 * When an {@link PbOptional} is used to represent an undefined value this information
 * is lost.
 * 
 * @param <T> the type of the definable value
 */
public final class PbDefinable<T>
{
	/**
	 * A null value is the marker for undefined, so this shared instance is the only way to obtain
	 * the undefined state; of() rejects null.
	 */
	private static final PbDefinable<Object> UNDEFINED_INSTANCE = new PbDefinable<>(null);
	/**
	 * Shared instance for a defined empty optional, so of(PbOptional.empty()) creates no new
	 * object and stays distinct from undefined.
	 */
	private static final PbDefinable<Object> DEFINED_EMPTY_OPTIONAL_INSTANCE = new PbDefinable<>(PbOptional.empty());

	/**
	 * Null only in the undefined instance; every other instance holds a non-null value.
	 */
	private final T value;

	/**
	 * Compares two PbDefinable values by reference.
	 * 
	 * @param value1 the first specified PbDefinable to be compared
	 * @param value2 the second specified PbDefinable to be compared
	 * 
	 * @param <T> This is the type parameter of the PbDefinable value to
	 * parametrise this method with compile time type safety.
	 * 
	 * @return {@code true} if both are undefined or both are defined with
	 * the same value reference; {@code false} otherwise
	 */
	public static <T> boolean equalByReference(PbDefinable<T> value1, PbDefinable<T> value2)
	{
		PbArguments.checkNotNull(value1, "value1");
		PbArguments.checkNotNull(value2, "value2");

		// Same reference covers the shared undefined and empty-optional instances cheaply before
		// any state checks.
		if (value1 == value2)
		{
			return true;
		}

		if (value1.isDefined())
		{
			if (value2.isDefined())
			{
				// Both PbDefinable objects are defined; the values are
				// compared by reference only, equals is not called.
				return value1.get() == value2.get();
			}
			else
			{
				// Both PbDefinable are not equal since one is
				// defined and the other is not.
				return false;
			}
		}
		else
		{
			if (value2.isDefined())
			{
				// Both PbDefinable are not equal since one is
				// defined and the other is not.
				return false;
			}
			else
			{
				// Both PbDefinable are undefined.
				return true;
			}
		}
	}

	/**
	 * Returns an undefined {@link PbDefinable} with undefined value.
	 * 
	 * @param <T> This is the type parameter of the {@link PbDefinable} to 
	 *            parametrise this method with compile time type safety.
	 *            
	 * @return An undefined {@code PbDefinable}
	 */
	public static <T> PbDefinable<T> undefined()
	{
		// The cast is sound because the undefined instance holds no value of any type.
		@SuppressWarnings("unchecked")
		PbDefinable<T> result = (PbDefinable<T>) UNDEFINED_INSTANCE;
		return result;
	}

	/**
	 * Returns a {@link PbDefinable} describing the given {@code value}.
	 * 
	 * @param value The value to describe; it must be non-{@code null}
	 * @param <T> This is the type parameter of the {@link PbDefinable} to 
	 *            parametrise this method with compile time type safety.
	 *            
	 * @return A {@code PbDefinable} with the given {@code value}
	 */
	public static <T> PbDefinable<T> of(final T value)
	{
		// Null must be rejected here, since a null value would silently turn the result into the
		// undefined state.
		PbArguments.checkNotNull(value, "value");

		// Any empty optional, whatever its element type, maps to the one shared instance, so its
		// identity is the same across calls and equalByReference treats them as equal.
		if ((value instanceof PbOptional) && !((PbOptional<?>) value).isPresent())
		{
			// Return DEFINED_EMPTY_OPTIONAL_INSTANCE in order to prevent
			// object creation and reuse the instance.
			@SuppressWarnings("unchecked")
			final PbDefinable<T> result = (PbDefinable<T>) DEFINED_EMPTY_OPTIONAL_INSTANCE;
			return result;
		}
		else
		{
			return new PbDefinable<>(value);
		}
	}

	/**
	 * Returns a {@link PbDefinable} describing the given {@code value} if
	 * a non-{@code null} {@code value} has been provided. Otherwise an
	 * undefined {@link PbDefinable} is returned.
	 * 
	 * @param value The value to describe, which may be {@code null}
	 * @param <T> This is the type parameter of the {@link PbDefinable} to 
	 *            parametrise this method with compile time type safety.
	 *            
	 * @return A {@code PbDefinable} with the given {@code value}, which can be
	 *         undefined if {@code value} is {@code null}.
	 */
	public static <T> PbDefinable<T> ofNullable(final T value)
	{
		// Null maps to undefined, not to a defined empty value; a caller wanting "defined but
		// empty" must pass an empty optional instead.
		return (value != null) ? of(value) : undefined();
	}

	/**
	 * Constructs an instance with the described value.
	 * 
	 * @param value the value to describe; it's the caller's responsibility to 
	 *              ensure the value is non-{@code null} unless creating the 
	 *              singleton instance.
	 */
	private PbDefinable(final T value)
	{
		this.value = value;
	}

	/**
	 * A test whether the value is defined or not.
	 * 
	 * @return {@code true} if the value is defined; {@code false} otherwise.
	 */
	public boolean isDefined()
	{
		// Defined means a non-null value, including a defined empty optional.
		return value != null;
	}

	/**
	 * Returns the defined value.
	 * <p>
	 * This method must be used with tread of care since it throws an
	 * {@link NoSuchElementException} if this {@link PbDefinable} is undefined.
	 * Therefore the method {@link #isDefined()} should be used as guard before
	 * accessing the value by this method.
	 * <p>
	 * As alternative solution the method {@link #orElse(Object)} can be used.
	 * 
	 * @return the defined value
	 * 
	 * @throws NoSuchElementException if this {@link PbDefinable} is undefined
	 * 
	 * @see #isDefined()
	 * @see #orElse(Object)
	 */
	public T get()
	{
		if (value == null)
		{
			throw new NoSuchElementException();
		}

		return value;
	}

	/**
	 * The defined value or the given {@code other} value when this
	 * {@link PbDefinable} object is undefined.
	 * 
	 * @param other the value to be returned if this {@link PbDefinable} object
	 *              does not have defined value.
	 *            
	 * @return the value, if defined, otherwise {@code other}
	 */
	public T orElse(final T other)
	{
		return (value != null) ? value : other;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;

		int result = 1;
		// Undefined hashes to 31 (31 * 1 + 0); a defined value hashes to 31 + value.hashCode(),
		// consistent with equals.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbDefinable<?>))
		{
			return false;
		}

		final PbDefinable<?> other = (PbDefinable<?>) obj;
		// Two undefined instances are equal; undefined never equals a defined instance.
		if (value == null)
		{
			if (other.value != null)
			{
				return false;
			}
		}
		else
		{
			if (!value.equals(other.value))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString()
	{
		return "Definable [" + ((value != null) ? "value=" + value : "undefined") + "]";
	}

}
