/*
 * Holds an optional reference-counted value inside an object that is itself reference-counted: the
 * constructor takes its own reference to the value via References.retainNullable, and onRelease
 * gives it back. Factories build empty or filled holders from raw values, from a PbOptional or
 * from a creation function. Plain accessors hand out the held value as a borrowed reference, while
 * the AndRetain variants and toOptional take an extra reference that the caller must clean up.
 * Every instance method first calls checkReleased.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbOptional;

import java.util.NoSuchElementException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class PbRcOptional<R extends PbRcObject> extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, PbRcOptional.class);

    /**
     * An empty holder sorts before a filled one, and two empty holders compare as 0; for example,
     * empty versus filled gives -1.
     */
    public static <R extends Comparable<R> & PbRcObject> int compare(final PbRcOptional<? extends R> value1,
            final PbRcOptional<? extends R> value2) {
        PbArguments.checkNotNull(value1, "value1");
        PbArguments.checkNotNull(value2, "value2");
        if (value1.isPresent()) {
            if (value2.isPresent()) {
                return value1.get().compareTo(value2.get());
            }
            return 1;
        } else if (value2.isPresent()) {
            return -1;
        }
        return 0;
    }

    public static <R extends PbRcObject> PbRcOptional<R> empty() {
        return new PbRcOptional<>(null);
    }

    public static <R extends PbRcObject> PbRcOptional<R> of(final R value) {
        PbArguments.checkNotNull(value, "value");

        return new PbRcOptional<>(value);
    }

    public static <R extends PbRcObject> PbRcOptional<R> ofNullable(final R value) {
        if (value != null) {
            return of(value);
        }
        return empty();
    }

    public static <R extends PbRcObject> PbRcOptional<R> of(final PbOptional<R> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return of(value.get());
        }
        return empty();
    }

    /**
     * The finally block drops the reference received from the factory function, even if of throws,
     * so only the holder's own retained reference remains.
     */
    public static <R extends PbRcObject> PbRcOptional<R> of(final PbRcNewInstanceFunc<R> newInstanceFunc) {
        final R instance = newInstanceFunc.newInstance();
        try {
            return of(instance);
        } finally {
            References.cleanup(instance);
        }
    }

    /**
     * A null value means the holder is empty; a non-null value is owned by this holder until
     * onRelease.
     */
    private final R value;

    private PbRcOptional(final R value) {
        super(SORT);
        this.value = References.retainNullable(value);
    }

    public boolean isPresent() {
        checkReleased();
        return value != null;
    }

    /**
     * Unlike get, the result carries its own reference, which stays valid after this holder is
     * released and must be cleaned up by the caller.
     */
    public R getAndRetain() {
        checkReleased();
        if (value == null) {
            throw new NoSuchElementException();
        }
        return References.retainNullable(value);
    }

    /**
     * The result is borrowed: the caller must not clean it up.
     */
    public R get() {
        checkReleased();
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    public R orElse(final R other) {
        checkReleased();
        if (value != null) {
            return value;
        }
        return other;
    }

    /**
     * The fallback is retained as well, so the caller owns the result in both cases; a null
     * fallback yields null.
     */
    public R orElseAndRetain(final R other) {
        checkReleased();
        if (value != null) {
            return References.retainNullable(value);
        }
        return References.retainNullable(other);
    }

    @Override
    public int hashCode() {
        checkReleased();
        final int prime = 31;
        int result = 1;
        // An empty holder hashes to 31 * 1 + 0 = 31.
        result = prime * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        checkReleased();
        if (this == obj)
            return true;
        if (!(obj instanceof PbRcOptional<?>))
            return false;
        final PbRcOptional<?> other = (PbRcOptional<?>) obj;
        // Two empty holders are equal; otherwise equality is delegated to the held value's equals.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    public PbOptional<R> toOptional() {
        checkReleased();
        if (value != null) {
            // Here value is known to be non-null, so the non-nullable retain is used, and the
            // returned PbOptional carries a reference of its own.
            return PbOptional.of(References.retain(value));
        }
        return PbOptional.empty();
    }

    @Override
    public String toString() {
        checkReleased();
        return "PbRcOptional [" + (value != null ? "value=" + value : "empty") + "]";
    }

    /**
     * Unlike toString(), this gives the bare value text, or the caller's placeholder when empty.
     */
    public String toString(final String emptyValue) {
        checkReleased();
        return value != null ? value.toString() : emptyValue;
    }

    @Override
    protected void onRelease() {
        // This gives back the reference taken in the constructor; the nullable form also covers
        // empty holders.
        References.cleanupNullable(value);
    }

}
