/*
 * A reference-counted holder of either a present value or a PbException. The static factories
 * decide which. of(R) builds a ValueImpl that retains the value, ofException builds an
 * ExceptionImpl, and of(PbExpected) branches on isPresent. Getters come in pairs: the plain ones
 * return a borrowed reference, and the AndRetain ones add a reference that the caller must clean
 * up. Every accessor calls checkReleased first.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbModule;

import java.util.NoSuchElementException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public abstract class PbRcExpected<R extends PbRcObject>
	extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, PbRcExpected.class);

	protected PbRcExpected() {
		super(SORT);
	}

	public static final <R extends PbRcObject>
	PbRcExpected<R> of(R value) {
		return new ValueImpl<>(value);
	}

	public static final <R extends PbRcObject>
	PbRcExpected<R> of(PbExpected<R> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			// A present value goes through of(R), which retains its own reference to it.
			return of(value.get());
		} else {
			return ofException(value.getException());
		}
	}

	public static final <R extends PbRcObject>
	PbRcExpected<R> ofException(PbException exception) {
		return new ExceptionImpl<>(exception);
	}

	public static <R extends PbRcObject>
	PbRcExpected<R> of(PbRcNewInstanceFunc<R> newInstanceFunc) {
		// The function's result belongs to this method. of retains a second reference, and the
		// finally block drops the creator's reference, leaving the expected as the only owner. If
		// of throws, the instance is still cleaned up.
		R instance = newInstanceFunc.newInstance();
		try {
			return of(instance);
		} finally {
			References.cleanup(instance);
		}
	}

	public static<R extends PbRcObject>
	PbRcOptional<R> toOptional(PbRcExpected<R> value) {
		PbArguments.checkNotNull(value, "value");
		if (value.isPresent()) {
			return PbRcOptional.of(value.get());
		} else {
			// When no value is present, the exception is dropped and an empty optional is
			// returned.
			return PbRcOptional.empty();
		}
	}

	public abstract boolean isPresent();

	// GET

	public abstract R get();

	public abstract R getAndRetain();

	public abstract PbException getException();

	public abstract R getOrThrow() throws PbException;

	public abstract R getAndRetainOrThrow() throws PbException;

	// OR

	public abstract R orElse(R other);

	public abstract R orElseAndRetain(R other);

	// CAST

	public abstract <CASTED extends PbException> CASTED castException();

	// OBJECT

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	public abstract String toString(String valueIfUnexpected);

	private static class ValueImpl<R extends PbRcObject>
		extends PbRcExpected<R> {

		private final R value;

		private ValueImpl(R value) {
			PbArguments.checkNotNull(value, "value");
			// This is the one reference the holder owns, and onRelease gives it back.
			this.value = References.retain(value);
		}

		@Override
		public boolean isPresent() {
			checkReleased();
			return true;
		}

		// GET

		@Override
		public R get() {
			checkReleased();
			return value;
		}

		@Override
		public R getAndRetain() {
			checkReleased();
			return References.retain(value);
		}

		@Override
		public R orElse(R other) {
			checkReleased();
			return value;
		}

		@Override
		public R orElseAndRetain(R other) {
			checkReleased();
			return References.retain(value);
		}

		@Override
		public PbException getException() {
			checkReleased();
			// For a present value, asking for the exception throws NoSuchElementException rather
			// than returning null.
			throw new NoSuchElementException();
		}

		@Override
		public R getOrThrow() throws PbException {
			checkReleased();
			return value;
		}

		@Override
		public R getAndRetainOrThrow() throws PbException {
			checkReleased();
			return References.retain(value);
		}

		// CAST

		@Override
		public <CASTED extends PbException> CASTED castException() {
			checkReleased();
			throw new NoSuchElementException();
		}

		// OBJECT

		@Override
		public int hashCode() {
			checkReleased();

			// Hash and equality follow the held value. A ValueImpl never equals an ExceptionImpl,
			// because of the instanceof check.
			return value.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			checkReleased();

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof ValueImpl)) {
				return false;
			}
			ValueImpl<?> other = (ValueImpl<?>) obj;

			if (!value.equals(other.value)) {
				return false;
			}

			return true;
		}

		@Override
		public String toString() {
			checkReleased();
			return value.toString();
		}

		@Override
		public String toString(String valueIfUnexpected) {
			// The argument is null-checked even though a present value never uses it.
			PbArguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
			checkReleased();
			return value.toString();
		}

		@Override
		protected void onRelease() {
			References.cleanup(value);
		}
	}

	private static final class ExceptionImpl<R extends PbRcObject>
		extends PbRcExpected<R> {

		private final PbException exception;

		private ExceptionImpl(PbException exception) {
			PbArguments.checkNotNull(exception, "exception");
			// The exception is stored without retaining, and this class has no onRelease.
			this.exception = exception;
		}

		@Override
		public boolean isPresent() {
			checkReleased();
			return false;
		}

		// GET

		@Override
		public R get() {
			checkReleased();
			throw new NoSuchElementException();
		}

		@Override
		public R getAndRetain() {
			checkReleased();
			throw new NoSuchElementException();
		}

		@Override
		public R orElse(R other) {
			checkReleased();
			return other;
		}

		@Override
		public R orElseAndRetain(R other) {
			checkReleased();
			// retainNullable lets a null fallback pass through unchanged.
			return References.retainNullable(other);
		}

		@Override
		public PbException getException() {
			checkReleased();
			return exception;
		}

		@Override
		public R getOrThrow() throws PbException {
			checkReleased();
			throw exception;
		}

		@Override
		public R getAndRetainOrThrow() throws PbException {
			checkReleased();
			throw exception;
		}

		// CAST

		@Override
		public <CASTED extends PbException> CASTED castException() {
			checkReleased();
			@SuppressWarnings("unchecked")
			CASTED exceptionCasted = (CASTED)exception;
			return exceptionCasted;
		}

		// OBJECT

		@Override
		public int hashCode() {
			checkReleased();

			return exception.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			checkReleased();

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof ExceptionImpl)) {
				return false;
			}
			ExceptionImpl<?> other = (ExceptionImpl<?>) obj;

			if (!exception.equals(other.exception)) {
				return false;
			}

			return true;
		}

		@Override
		public String toString() {
			checkReleased();
			return "Unexpected [" + exception + "]";
		}

		@Override
		public String toString(String valueIfUnexpected) {
			PbArguments.checkNotNull(valueIfUnexpected, "valueIfUnexpected");
			checkReleased();
			// For a missing value, the caller-supplied text replaces the "Unexpected [...]" form
			// that toString produces.
			return valueIfUnexpected;
		}
	}
}
