package de.galberex.base;

import java.util.NoSuchElementException;

/**
 * Containing an arbitrary instance for success or an exception instance for error.
 * 
 * Enables simple error handling avoiding exception-checking overhead and arduous
 * state monitoring (instance, status).
 * 
 * @param <T> the instances type
 */
public abstract class Expected<T> {

	/**
	 * Wraps the non-null value.
	 * 
	 * 
	 * @param value The non-null value to wrap.
	 * @return The wrapped value.
	 * @throws NullPointerException if {@code value} is {@code null}.
	 */
	public static final <T> Expected<T> of(T value) {
		
		// Null is rejected in the ValueImpl constructor, not here.
		return new ValueImpl<>(value);
	}
	
	/**
	 * Wraps the exception.
	 * 
	 * 
	 * @param exception The non-null exception to wrap.
	 * @return The wrapped exception.
	 * @throws NullPointerException if {@code exception} is {@code null}.
	 */
	public static final <T> Expected<T> ofException(UnexpectedException exception) {
		
		// Null is rejected in the ExceptionImpl constructor.
		return new ExceptionImpl<>(exception);
	}
	
	/**
	 * Returns the expected's value as an optional.
	 * 
	 * @param value the expected to gain the value of
	 * @return the value as the value of an optional, otherwise an empty
	 *         optional
	 */
	public static <T> Optional<T> toOptional(Expected<T> value) {
		
		Arguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return Optional.of(value.get());
		}
		return Optional.empty();
	}
	
	/**
	 * Determines whether a value is present.
	 * 
	 * 
	 * @return {@code true}, if a value is wrapped; otherwise {@code false}.
	 */
	public abstract boolean isPresent();

	/**
	 * Returns the wrapped value.
	 * 
	 * 
	 * @return The wrapped value.
	 * @throws NoSuchElementException if no value is present.
	 */
	public abstract T get();
	
	/**
	 * Returns the wrapped exception.
	 * 
	 * 
	 * @return The wrapped exception.
	 * @throws NoSuchElementException if {@code exception} is not set.
	 */
	public abstract UnexpectedException getException();

	/**
	 * Returns the wrapped value or throws the exception in case it is present.
	 * 
	 * 
	 * @return The wrapped value.
	 * @throws UnexpectedException {@code exception}
	 */
	public abstract T getOrThrow() throws UnexpectedException;

	/**
	 * Returns a new instance of another value type wrapping the same exception,
	 * or throws NoSuchElementException if no exception is present.
	 * @return an instance wrapping the same exception
	 * @throws NoSuchElementException if no exception is present
	 */
	@SuppressWarnings("unchecked")
	public abstract <CASTED> Expected<CASTED> castException();
	
	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(final Object obj);
	
	@Override
	public abstract String toString();

	/**
	 * Returns the string of the wrapped object or {@code valueIfUnexpected}.
	 * 
	 * 
	 * @param valueIfUnexpected The string to return in case of the wrapped exception.
	 * @return The wrapped objects string value, or {@code valueIfUnexpected}.
	 * @throws NullPointerException if {@code valueIfUnexpected} is {@code null}.
	 */
	public abstract String toString(String valueIfUnexpected);

	/**
	 * Success variant; always holds a non-null value and never an exception.
	 */
	private static class ValueImpl<T> extends Expected<T> {

		private final T value;

		private ValueImpl(final T value) {
			
			Arguments.checkNotNull(value, "value");
			this.value = value;
		}
		
		@Override
		public boolean isPresent() {
			
			return true;
		}
	
		@Override
		public T get() {
			
			return this.value;
		}
	
		@Override
		public UnexpectedException getException() {
			
			throw new NoSuchElementException();
		}

		@Override
		public T getOrThrow() throws UnexpectedException {
			
			return this.value;
		}
		
		@Override
		public <CASTED> Expected<CASTED> castException() {

			throw new NoSuchElementException();
		}
		
		@Override
		public int hashCode() {
			
			// Hash and equality use only the value, so a value and an exception variant never
			// compare equal.
			return this.value.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			
			if (this == obj) {
				return true;
			}
			// Only another ValueImpl can be equal, even if an ExceptionImpl wraps an equal-looking
			// object.
			if (!(obj instanceof ValueImpl)) {
				return false;
			}
			final ValueImpl<?> other = (ValueImpl<?>) obj;
			if (!this.value.equals(other.value)) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			
			return this.value.toString();
		}
	
		@Override
		public String toString(String valueIfUnexpected) {
			
			// The argument is checked even though it is unused, so null fails on both variants
			// alike.
			Arguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
			return this.value.toString();
		}
	}
	
	/**
	 * Failure variant; always holds a non-null exception and never a value.
	 */
	private static final class ExceptionImpl<T> extends Expected<T> {

		private final UnexpectedException exception;

		private ExceptionImpl(final UnexpectedException exception) {
			
			Arguments.checkNotNull(exception, "exception");
			this.exception = exception;
		}
		
		@Override
		public boolean isPresent() {
			
			return false;
		}
	
		@Override
		public T get() {
			
			throw new NoSuchElementException();
		}

		@Override
		public UnexpectedException getException() {
			
			return this.exception;
		}

		@Override
		public T getOrThrow() throws UnexpectedException {
			
			// Rethrows the stored instance itself, so its original stack trace is kept.
			throw this.exception;
		}

		@Override
		public <CASTED> Expected<CASTED> castException() {

			// Holding no value makes this safe for any target type, so the same exception is just
			// rewrapped.
			return new ExceptionImpl<>(this.exception);
		}
		
		@Override
		public int hashCode() {
			
			return this.exception.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ExceptionImpl)) {
				return false;
			}
			final ExceptionImpl<?> other = (ExceptionImpl<?>) obj;
			if (!this.exception.equals(other.exception)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			
			return "Unexpected [" + this.exception + "]";
		}
		
		@Override
		public String toString(String valueIfUnexpected) {

			Arguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
			return valueIfUnexpected;
		}
	}
}
