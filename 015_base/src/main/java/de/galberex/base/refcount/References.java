/*
 * Static helpers that move references to ReferenceCountedObject between plain variables, Optional
 * and Expected holders while keeping retain and release calls balanced. Each helper returns the
 * value the caller must store back into its own field, because assigning to a parameter inside a
 * helper never changes the caller's variable. The set and initOrSet families hand the caller's
 * existing reference over without retaining it. The copy and initOrCopy families retain the source
 * before releasing the old destination. The unset and cleanup families only release. The "init"
 * variants accept a null dest, and the "Nullable" variants accept null on both sides.
 */
package de.galberex.base.refcount;

import de.galberex.base.Arguments;
import de.galberex.base.Expected;
import de.galberex.base.Optional;
import de.galberex.base.UnexpectedException;

public final class References {

	/**
	 * The result is whatever retainReference returns, not the argument itself, so callers should
	 * keep the returned value.
	 */
	public static <R extends ReferenceCountedObject> R retain(R reference) {
		Arguments.checkNotNull(reference, "reference");
		R result = reference.retainReference();
		return result;
	}

	/**
	 * An empty Optional retains nothing and yields a fresh empty Optional.
	 */
	public static <R extends ReferenceCountedObject> Optional<R> retain(Optional<R> reference) {
		Arguments.checkNotNull(reference, "reference");
		if(reference.isPresent()) {
			R result = reference.get().retainReference();
			return Optional.of(result);
		}
		return Optional.empty();
	}

	/**
	 * When no value is present nothing is retained, and the same Expected, with its exception, is
	 * passed back.
	 */
	public static <R extends ReferenceCountedObject> Expected<R> retain(Expected<R> reference) {
		Arguments.checkNotNull(reference, "reference");
		if(reference.isPresent()) {
			R result = reference.get().retainReference();
			return Expected.of(result);
		}
		// We won't create new Expected with UnexpectedException here.
		return reference;
	}

	/**
	 * Null in gives null out with no call made, so this can be used on fields that may be unset.
	 */
	public static <R extends ReferenceCountedObject> R retainNullable(R reference) {
		if(reference != null) {
			R result = reference.retainReference();
			return result;
		}
		return null;
	}

	/**
	 * The caller's reference to source is taken over by the returned value, so the caller must not
	 * release source separately afterwards; a null dest is treated as nothing to release.
	 */
	public static <R extends ReferenceCountedObject> R initOrSet(R dest, R source) {
		Arguments.checkNotNull(source, "source");
		R result = source;
		if(dest != null) {
			dest.releaseReference();
		}
		// no retain
		return result;
	}

	public static <R extends ReferenceCountedObject> Optional<R> initOrSet(Optional<R> dest, R source) {
		Arguments.checkNotNull(source, "source");
		Optional<R> result = Optional.of(source);
		if(dest != null && dest.isPresent()) {
			dest.get().releaseReference();
		}
		// no retain
		return result;
	}

	/**
	 * The wildcard source is rewrapped as Optional<R> so it matches dest's type; counts are
	 * unchanged, and an empty source yields an empty result after dest is released.
	 */
	public static <R extends ReferenceCountedObject> Optional<R> initOrSet(Optional<R> dest, Optional<? extends R> source) {
		Arguments.checkNotNull(source, "source");

		Optional<R> result;
		if(source.isPresent()) {
			result = Optional.of(source.get());
		} else {
			result = Optional.empty();
		}

		if(dest != null && dest.isPresent()) {
			dest.get().releaseReference();
		}

		return result;
	}

	/**
	 * Unlike initOrSet, dest must be non-null here because it is always released.
	 */
	public static <R extends ReferenceCountedObject> R set(R dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		dest.releaseReference();
		// This only rebinds the parameter; the caller sees the change only by assigning the
		// returned value.
		dest = source;
		return dest;
	}

	public static <R extends ReferenceCountedObject> Optional<R> set(Optional<R> dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}
		dest = Optional.of(source);
		return dest;
	}

	/**
	 * The source Optional itself is returned, so an empty source leaves the caller holding an
	 * empty Optional.
	 */
	public static <R extends ReferenceCountedObject> Optional<R> set(Optional<R> dest, Optional<R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}
		dest = source;
		return dest;
	}

	public static <R extends ReferenceCountedObject> Expected<R> set(Expected<R> dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}
		dest = Expected.of(source);
		return dest;
	}

	public static <R extends ReferenceCountedObject> Expected<R> set(Expected<R> dest, Expected<R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}
		dest = source;
		return dest;
	}

	public static <R extends ReferenceCountedObject> R setNullable(R dest, R source) {
		if(dest != null) {
			dest.releaseReference();
		}
		dest = source;
		return dest;
	}

	/**
	 * Returns empty so the caller can write field = unset(field) and drop its reference in one
	 * step.
	 */
	public static <R extends ReferenceCountedObject> Optional<R> unset(Optional<R> reference) {
		Arguments.checkNotNull(reference, "reference");

		if(reference.isPresent()) {
			reference.get().releaseReference();
		}
		return Optional.empty();
	}

	/**
	 * The given exception becomes the failure of the returned Expected; it is not checked here.
	 */
	public static <R extends ReferenceCountedObject> Expected<R> unset(Expected<R> reference, UnexpectedException exception) {
		Arguments.checkNotNull(reference, "reference");

		if(reference.isPresent()) {
			reference.get().releaseReference();
		}
		return Expected.ofException(exception);
	}

	/**
	 * Always returns null for the same field = unsetNullable(field) idiom.
	 */
	public static <R extends ReferenceCountedObject> R unsetNullable(R reference) {
		if(reference != null) {
			reference.releaseReference();
		}
		return null;
	}

	/**
	 * Retaining before releasing keeps the count above zero when dest and source are the same
	 * object: with a count of 1, retain gives 2 and release brings it back to 1.
	 */
	public static <R extends ReferenceCountedObject> R initOrCopy(R dest, R source) {
		Arguments.checkNotNull(source, "source");
		R result = source.retainReference();
		if(dest != null) {
			dest.releaseReference();
		}
		return result;
	}

	public static <R extends ReferenceCountedObject> Optional<R> initOrCopy(Optional<R> dest, R source) {
		Arguments.checkNotNull(source, "source");

		Optional<R> result = Optional.of(source.retainReference());
		if(dest != null && dest.isPresent()) {
			dest.get().releaseReference();
		}
		return result;
	}

	/**
	 * An empty source retains nothing, but a present dest is still released, leaving the caller
	 * with an empty Optional.
	 */
	public static <R extends ReferenceCountedObject> Optional<R> initOrCopy(Optional<R> dest, Optional<? extends R> source) {
		Arguments.checkNotNull(source, "source");

		Optional<R> result;
		if(source.isPresent()) {
			Optional<R> temp = Optional.of(source.get().retainReference());
			result = temp;
		} else {
			result = Optional.empty();
		}

		if(dest != null && dest.isPresent()) {
			dest.get().releaseReference();
		}

		return result;
	}

	public static <R extends ReferenceCountedObject> R copy(R dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		R result = source.retainReference();
		dest.releaseReference();
		return result;
	}

	public static <R extends ReferenceCountedObject> Optional<R> copy(Optional<R> dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		Optional<R> result = Optional.of(source.retainReference());
		if(dest.isPresent()) {
			dest.get().releaseReference();
		}
		return result;
	}

	public static <R extends ReferenceCountedObject> Optional<R> copy(Optional<R> dest, Optional<? extends R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		Optional<R> result;
		if(source.isPresent()) {
			Optional<R> temp = Optional.of(source.get().retainReference());
			result = temp;
		} else {
			result = Optional.empty();
		}

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}

		return result;
	}

	/**
	 * Same as copy, but both sides are wildcards so dest and source may hold different subtypes of
	 * R.
	 */
	public static <R extends ReferenceCountedObject> Optional<? extends R> copyDerivations(Optional<? extends R> dest, Optional<? extends R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		Optional<? extends R> result;
		if(source.isPresent()) {
			Optional<? extends R> temp = Optional.of(source.get().retainReference());
			result = temp;
		} else {
			result = Optional.empty();
		}

		if(dest.isPresent()) {
			dest.get().releaseReference();
		}

		return result;
	}

	/**
	 * The returned Expected holds source itself; the value returned by retainReference is
	 * discarded here, unlike in copy(R, R).
	 */
	public static <R extends ReferenceCountedObject> Expected<R> copy(Expected<R> dest, R source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		Expected<R> temp = dest;
		dest = Expected.of(source);
		dest.get().retainReference();
		if(temp.isPresent()) {
			temp.get().releaseReference();
		}
		return dest;
	}

	/**
	 * A failed source is rebuilt from its exception, so nothing is retained, yet a present dest is
	 * still released.
	 */
	public static <R extends ReferenceCountedObject> Expected<R> copy(Expected<R> dest, Expected<? extends R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		Expected<R> temp = dest;
		if(source.isPresent()) {
			dest = Expected.of(source.get());
		} else {
			dest = Expected.ofException(source.getException());
		}

		if(dest.isPresent()) {
			dest.get().retainReference();
		}
		if(temp.isPresent()) {
			temp.get().releaseReference();
		}

		return dest;
	}

	public static <R extends ReferenceCountedObject> Expected<? extends R> copyDerivations(Expected<? extends R> dest, Expected<? extends R> source) {
		Arguments.checkNotNull(dest, "dest");
		Arguments.checkNotNull(source, "source");

		// The initial assignment is always overwritten by one of the two branches below.
		Expected<? extends R> result = source;
		if(source.isPresent()) {
			result = Expected.of(source.get());
		} else {
			result = Expected.ofException(source.getException());
		}

		if(result.isPresent()) {
			result.get().retainReference();
		}
		if(dest.isPresent()) {
			dest.get().releaseReference();
		}

		return result;
	}

	/**
	 * A null source releases dest and returns null; when both are null, nothing is called.
	 */
	public static <R extends ReferenceCountedObject> R copyNullable(R dest, R source) {
		R temp = dest;
		dest = source;
		if(dest != null) {
			dest.retainReference();
		}
		if(temp != null) {
			temp.releaseReference();
		}
		return dest;
	}

	/**
	 * Releases without returning a value, so the caller must not use the variable afterwards.
	 */
	public static <R extends ReferenceCountedObject> void cleanup(R reference) {
		Arguments.checkNotNull(reference, "reference");
		reference.releaseReference();
	}

	public static <R extends ReferenceCountedObject> void cleanup(Optional<R> reference) {
		Arguments.checkNotNull(reference, "reference");
		if(reference.isPresent()) {
			reference.get().releaseReference();
		}
	}

	public static <R extends ReferenceCountedObject> void cleanup(Expected<R> reference) {
		Arguments.checkNotNull(reference, "reference");
		if(reference.isPresent()) {
			reference.get().releaseReference();
		}
	}

	public static <R extends ReferenceCountedObject> void cleanupNullable(R reference) {
		if(reference != null) {
			reference.releaseReference();
		}
	}

	private References() {
		// not instantiable
	}

}
