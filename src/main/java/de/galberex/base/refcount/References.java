/*
 * Static helpers that move, copy and drop references on counted objects, held either directly or
 * inside optional, expected, defaultable and opt-out wrappers. Most helpers take the currently
 * held value (dest) and the new one (source), release dest's object when one is held, and return
 * what the caller should store back, as in field = set(field, value). The set and initOrSet
 * families take over a reference the caller already holds and do not retain it; most copy
 * overloads retain source themselves; unset and cleanup only release. The construct helpers create
 * a temporary, pass it to a callback and release it afterwards, even when the callback throws.
 */
package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptOut;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcOptional;

@SuppressWarnings("unchecked")
public final class References {

    /**
     * Returns the result of retainReference cast to R, so the call can be used directly on the
     * right side of an assignment.
     */
    public static <R extends PbRcObject> R retain(final R reference) {
        PbArguments.checkNotNull(reference, "reference");
        return (R) reference.retainReference();
    }

    /**
     * An empty optional yields a new empty optional; a present one yields a new optional around
     * the retained value.
     */
    public static <R extends PbRcObject> PbOptional<R> retain(final PbOptional<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            final R result = (R) reference.get().retainReference();
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    /**
     * Unlike the optional overload, an absent expected is returned as it is, so its exception is
     * kept.
     */
    public static <R extends PbRcObject> PbExpected<R> retain(final PbExpected<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            final R result = (R) reference.get().retainReference();
            return PbExpected.of(result);
        }
        return reference;
    }

    /**
     * Null passes through as null, and nothing is retained.
     */
    public static <R extends PbRcObject> R retainNullable(final R reference) {
        if (reference != null) {
            return (R) reference.retainReference();
        }
        return null;
    }

    /**
     * The wrapper is built before the caller's reference is released, and the release sits in
     * finally, so the caller's reference is given up even if PbRcOptional.of throws.
     */
    public static <R extends PbRcObject> PbRcOptional<R> initOptional(final R reference) {
        PbArguments.checkNotNull(reference, "reference");
        try {
            return PbRcOptional.of(reference);
        } finally {
            reference.releaseReference();
        }
    }

    public static <R extends PbRcObject> PbRcOptional<R> initOptional() {
        return PbRcOptional.empty();
    }

    /**
     * Same order as initOptional: wrap first, then release the caller's reference in finally.
     */
    public static <R extends PbRcObject> PbRcExpected<R> initExpected(final R reference) {
        PbArguments.checkNotNull(reference, "reference");
        try {
            return PbRcExpected.of(reference);
        } finally {
            reference.releaseReference();
        }
    }

    public static <R extends PbRcObject> PbRcExpected<R> initExpected(final PbException exception) {
        PbArguments.checkNotNull(exception, "exception");
        return PbRcExpected.ofException(exception);
    }

    /**
     * dest may be null, as on a first assignment; otherwise its object is released. source is
     * returned without a retain, so the caller's reference on it passes to the returned value.
     */
    public static <R extends PbRcObject> R initOrSet(final R dest, final R source) {
        PbArguments.checkNotNull(source, "source");
        final R result = source;
        if (dest != null) {
            dest.releaseReference();
        }
        return result;
    }

    /**
     * dest may be null or empty; only a present dest has its value released.
     */
    public static <R extends PbRcObject> PbOptional<R> initOrSet(final PbOptional<R> dest, final R source) {
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result = PbOptional.of(source);
        if (dest != null && dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * An empty source gives an empty result; a present one is rewrapped without a retain, which
     * also widens the element type from a subtype of R to R.
     */
    public static <R extends PbRcObject> PbOptional<R> initOrSet(final PbOptional<R> dest,
            final PbOptional<? extends R> source) {
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result;
        if (source.isPresent()) {
            result = PbOptional.of(source.get());
        } else {
            result = PbOptional.empty();
        }
        if (dest != null && dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * Both arguments must be non-null; dest is released and source is returned as the new value.
     */
    public static <R extends PbRcObject> R set(final R dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        dest.releaseReference();
        return source;
    }

    /**
     * An empty dest releases nothing; the result always wraps source.
     */
    public static <R extends PbRcObject> PbOptional<R> set(final PbOptional<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return PbOptional.of(source);
    }

    /**
     * dest is released as a whole through its own releaseReference; then source is wrapped, and
     * only afterwards is the caller's reference on source released.
     */
    public static <R extends PbRcObject> PbRcOptional<R> set(final PbRcOptional<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        dest.releaseReference();
        final PbRcOptional<R> result = PbRcOptional.of(source);
        source.releaseReference();
        return result;
    }

    /**
     * source is returned unchanged, whether present or empty.
     */
    public static <R extends PbRcObject> PbOptional<R> set(final PbOptional<R> dest, final PbOptional<R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return source;
    }

    public static <R extends PbRcObject> PbExpected<R> set(final PbExpected<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return PbExpected.of(source);
    }

    public static <R extends PbRcObject> PbExpected<R> set(final PbExpected<R> dest, final PbExpected<R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return source;
    }

    /**
     * The Derived overloads accept wrappers over subtypes of R and return a wildcard type, so a
     * field declared with a wildcard can be reassigned with them.
     */
    public static <R extends PbRcObject> PbOptional<? extends R> setDerived(final PbOptional<? extends R> dest,
            final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return PbOptional.of(source);
    }

    /**
     * Same steps as set for PbRcOptional: release dest, wrap source, then release the caller's
     * reference on source.
     */
    public static <R extends PbRcObject> PbRcOptional<? extends R> setDerived(final PbRcOptional<? extends R> dest,
            final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        dest.releaseReference();
        final PbRcOptional<R> result = PbRcOptional.of(source);
        source.releaseReference();
        return result;
    }

    /**
     * dest is a PbRcExpected, but only its present value is released here, and a plain PbExpected
     * is returned.
     */
    public static <R extends PbRcObject> PbExpected<? extends R> setDerived(
            final PbRcExpected<? extends R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return PbExpected.of(source);
    }

    public static <R extends PbRcObject> PbOptional<? extends R> setDerived(final PbOptional<? extends R> dest,
            final PbOptional<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return source;
    }

    public static <R extends PbRcObject> PbExpected<? extends R> setDerived(final PbExpected<? extends R> dest,
            final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return PbExpected.of(source);
    }

    public static <R extends PbRcObject> PbExpected<? extends R> setDerived(final PbExpected<? extends R> dest,
            final PbExpected<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");

        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return source;
    }

    /**
     * Either argument may be null; a null source makes the caller store null.
     */
    public static <R extends PbRcObject> R setNullable(final R dest, final R source) {
        if (dest != null) {
            dest.releaseReference();
        }
        return source;
    }

    /**
     * Releases a present value and returns a fresh empty optional for the caller to store.
     */
    public static <R extends PbRcObject> PbOptional<R> unset(final PbOptional<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            reference.get().releaseReference();
        }
        return PbOptional.empty();
    }

    public static <R extends PbRcObject> PbRcOptional<R> unset(final PbRcOptional<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        reference.releaseReference();
        return PbRcOptional.empty();
    }

    /**
     * The counted wrapper is released as a whole; the exception is not null-checked here and goes
     * to ofException as given.
     */
    public static <R extends PbRcObject> PbRcExpected<R> unset(final PbRcExpected<R> reference,
            final PbException exception) {
        PbArguments.checkNotNull(reference, "reference");
        reference.releaseReference();
        return PbRcExpected.ofException(exception);
    }

    public static <R extends PbRcObject> PbExpected<R> unset(final PbExpected<R> reference,
            final PbException exception) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            reference.get().releaseReference();
        }
        return PbExpected.ofException(exception);
    }

    /**
     * Always returns null, so it is used as field = unsetNullable(field).
     */
    public static <R extends PbRcObject> R unsetNullable(final R reference) {
        if (reference != null) {
            reference.releaseReference();
        }
        return null;
    }

    /**
     * Retains source before releasing dest, so when both are the same object its count never drops
     * to zero between the two calls. Example: an object held once, passed as initOrCopy(x, x),
     * goes from 1 to 2 and back to 1, and x is returned.
     */
    public static <R extends PbRcObject> R initOrCopy(final R dest, final R source) {
        PbArguments.checkNotNull(source, "source");
        final R result = (R) source.retainReference();
        if (dest != null) {
            dest.releaseReference();
        }
        return result;
    }

    /**
     * The retained source is wrapped before a present dest is released; dest may be null.
     */
    public static <R extends PbRcObject> PbOptional<R> initOrCopy(final PbOptional<R> dest, final R source) {
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result = PbOptional.of((R) source.retainReference());
        if (dest != null && dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * A present source is retained and rewrapped, and an empty one gives an empty result; dest may
     * be null.
     */
    public static <R extends PbRcObject> PbOptional<R> initOrCopy(final PbOptional<R> dest,
            final PbOptional<? extends R> source) {
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result;
        if (source.isPresent()) {
            final PbOptional<R> temp = PbOptional.of((R) source.get().retainReference());
            result = temp;
        } else {
            result = PbOptional.empty();
        }
        if (dest != null && dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * Same retain-then-release order as initOrCopy, but dest must be non-null here.
     */
    public static <R extends PbRcObject> R copy(final R dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final R result = (R) source.retainReference();
        dest.releaseReference();
        return result;
    }

    public static <R extends PbRcObject> PbOptional<R> copy(final PbOptional<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result = PbOptional.of((R) source.retainReference());
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * This method takes no reference of its own on source; the result is built before dest is
     * released.
     */
    public static <R extends PbRcObject> PbRcOptional<R> copy(final PbRcOptional<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbRcOptional<R> result = PbRcOptional.of(source);
        dest.releaseReference();
        return result;
    }

    public static <R extends PbRcObject> PbRcExpected<R> copy(final PbRcExpected<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbRcExpected<R> result = PbRcExpected.of(source);
        dest.releaseReference();
        return result;
    }

    /**
     * A present source is retained and rewrapped before a present dest is released.
     */
    public static <R extends PbRcObject> PbOptional<R> copy(final PbOptional<R> dest, final PbOptional<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbOptional<R> result;
        if (source.isPresent()) {
            final PbOptional<R> temp = PbOptional.of((R) source.get().retainReference());
            result = temp;
        } else {
            result = PbOptional.empty();
        }
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * Works like copy for optionals but keeps the wildcard type, so source may hold a subtype of
     * dest's element type.
     */
    public static <R extends PbRcObject> PbOptional<? extends R> copyDerivations(final PbOptional<? extends R> dest,
            final PbOptional<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbOptional<? extends R> result;
        if (source.isPresent()) {
            final PbOptional<? extends R> temp = PbOptional.of((R) source.get().retainReference());
            result = temp;
        } else {
            result = PbOptional.empty();
        }
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * source is wrapped first and then retained through the wrapper; the old dest, kept in temp,
     * is released last.
     */
    public static <R extends PbRcObject> PbExpected<R> copy(PbExpected<R> dest, final R source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        final PbExpected<R> temp = dest;
        dest = PbExpected.of(source);
        dest.get().retainReference();
        if (temp.isPresent()) {
            temp.get().releaseReference();
        }
        return dest;
    }

    /**
     * An absent source yields a new expected that carries its exception; only a present result is
     * retained.
     */
    public static <R extends PbRcObject> PbExpected<R> copy(PbExpected<R> dest,
            final PbExpected<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        PbExpected<R> temp = dest;
        if (source.isPresent()) {
            dest = PbExpected.of(source.get());
        } else {
            dest = PbExpected.ofException(source.getException());
        }
        if (dest.isPresent()) {
            dest.get().retainReference();
        }
        if (temp.isPresent()) {
            temp.get().releaseReference();
        }
        return dest;
    }

    /**
     * Builds a fresh expected from source instead of returning source itself, retains a present
     * value, and then releases a present dest.
     */
    public static <R extends PbRcObject> PbExpected<? extends R> copyDerivations(final PbExpected<? extends R> dest,
            final PbExpected<? extends R> source) {
        PbArguments.checkNotNull(dest, "dest");
        PbArguments.checkNotNull(source, "source");
        PbExpected<? extends R> result = source;
        if (source.isPresent()) {
            result = PbExpected.of(source.get());
        } else {
            result = PbExpected.ofException(source.getException());
        }
        if (result.isPresent()) {
            result.get().retainReference();
        }
        if (dest.isPresent()) {
            dest.get().releaseReference();
        }
        return result;
    }

    /**
     * Either side may be null. copyNullable(x, null) releases x and returns null, and
     * copyNullable(null, y) retains y and returns it.
     */
    public static <R extends PbRcObject> R copyNullable(R dest, final R source) {
        final R temp = dest;
        dest = source;
        if (dest != null) {
            dest.retainReference();
        }
        if (temp != null) {
            temp.releaseReference();
        }
        return dest;
    }

    public static <R extends PbRcObject> void cleanup(final R reference) {
        PbArguments.checkNotNull(reference, "reference");
        reference.releaseReference();
    }

    public static <R extends PbRcObject> void cleanup(final PbOptional<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            reference.get().releaseReference();
        }
    }

    /**
     * A default value is not released; only a non-default value is.
     */
    public static <R extends PbRcObject> void cleanup(final PbDefaultable<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (!reference.isDefault()) {
            reference.get().releaseReference();
        }
    }

    public static <R extends PbRcObject> void cleanup(final PbExpected<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent()) {
            reference.get().releaseReference();
        }
    }

    /**
     * Releases only when the value is both present and set.
     */
    public static <R extends PbRcObject> void cleanup(final PbOptOut<R> reference) {
        PbArguments.checkNotNull(reference, "reference");
        if (reference.isPresent() && reference.isSet()) {
            reference.get().releaseReference();
        }
    }

    /**
     * The Nullable cleanups accept null and then do nothing.
     */
    public static <R extends PbRcObject> void cleanupNullable(final R reference) {
        if (reference != null) {
            reference.releaseReference();
        }
    }

    public static <R extends PbRcObject> void cleanupNullable(final PbOptional<R> reference) {
        if (reference != null && reference.isPresent()) {
            reference.get().releaseReference();
        }
    }

    public static <R extends PbRcObject> void cleanupNullable(final PbExpected<R> reference) {
        if (reference != null && reference.isPresent()) {
            reference.get().releaseReference();
        }
    }

    public static <R extends PbRcObject> void cleanupNullable(final PbOptOut<R> reference) {
        if (reference != null && reference.isPresent() && reference.isSet()) {
            reference.get().releaseReference();
        }
    }

    /**
     * The instance created by factory is always released in finally, so method must retain the
     * instance if it keeps it beyond the call.
     */
    public static <T extends PbRcObject> void constructAndTransfer(final ConstructTemporaryFactory<T> factory, final ConstructAndTransfer<T> method) {
        final T instance = factory.newInstance();
        try {
            method.constructAndTransfer(instance);
        } finally {
            cleanup(instance);
        }
    }

    /**
     * The temporary is released after the return value has been computed; if method returns the
     * temporary itself, it must first take its own reference on it.
     */
    public static <T extends PbRcObject, R extends PbRcObject> R constructAndReturn(final ConstructTemporaryFactory<T> factory, final ConstructAndReturn<T, R> method) {
        final T instance = factory.newInstance();
        try {
            return method.constructAndReturn(instance);
        } finally {
            cleanup(instance);
        }
    }

    /**
     * Supplies the temporary for the construct helpers; a null instance makes the cleanup step
     * fail its null check.
     */
    public interface ConstructTemporaryFactory<T extends PbRcObject> {
        T newInstance();
    }

    public interface ConstructAndTransfer<T extends PbRcObject> {
        void constructAndTransfer(T instance);
    }

    public interface ConstructAndReturn<T extends PbRcObject, R extends PbRcObject> {
        R constructAndReturn(T instance);
    }

    private References() {
    }
}
